/*
 * Stand-in for the games service behind the kick-ups game (an outside sign-in service with
 * achievements and leaderboards, not served here): a client made by init, connected with the
 * activity; a sign-in succeeds at once as a local player; the scores submitted, the achievements
 * unlocked and the service screens asked for while signed in are kept instead of being sent or shown.
 */
package syvavo.adidas;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GpgHelper {
	private static final List<String> scores = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> achievements = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
	private static GpgListener listener;
	private static boolean client;
	private static boolean connected;
	private static boolean signedIn;

	private GpgHelper() {
	}

	public static synchronized void init(Activity activity, GpgListener gpgListener) {
		listener = gpgListener;
		client = true;
	}

	public static synchronized boolean hasClient() {
		return client;
	}

	/** Connects the client; a player signed in before is signed in again, and the listener told. */
	public static void connect(Activity activity) {
		GpgListener told;
		synchronized (GpgHelper.class) {
			connected = client;
			told = isSignedIn() ? listener : null;
		}
		if (told != null) {
			told.onSignInSucceeded();
		}
	}

	public static synchronized void disconnect() {
		connected = false;
	}

	public static synchronized void release() {
		client = connected = false;
		listener = null;
	}

	public static synchronized boolean isSignedIn() {
		return connected && signedIn;
	}

	/** Signs the local player in while connected. */
	public static void signIn(Activity activity, GpgListener signInListener) {
		synchronized (GpgHelper.class) {
			signedIn = connected;
		}
		if (isSignedIn()) {
			signInListener.onSignInSucceeded();
		} else {
			signInListener.onSignInFailed();
		}
	}

	public static synchronized void signOut(Activity activity) {
		signedIn = false;
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void submitScore(String leaderboardId, long score) {
		if (isSignedIn()) {
			scores.add(leaderboardId + " " + score);
		}
	}

	public static void unlockAchievement(String achievementId) {
		if (isSignedIn()) {
			achievements.add(achievementId);
		}
	}

	public static void showAchievement(Activity activity, String id) {
		if (isSignedIn()) {
			screens.add("achievements");
		}
	}

	public static void showLeaderboard(Activity activity, String leaderboardId) {
		if (isSignedIn()) {
			screens.add("leaderboard " + leaderboardId);
		}
	}

	/** The scores submitted, "leaderboard score", oldest first. */
	public static List<String> getScores() {
		return scores;
	}

	/** The achievements unlocked, one for each unlock, oldest first. */
	public static List<String> getAchievements() {
		return achievements;
	}

	/** The service screens asked for, "achievements" or "leaderboard id", oldest first. */
	public static List<String> getScreens() {
		return screens;
	}
}
