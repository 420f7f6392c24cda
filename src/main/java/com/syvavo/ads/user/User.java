package com.syvavo.ads.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The device's user of the library: a key made once and kept, the distribution channel (source)
 * of the campaign config, the push registration id. User info and tags go to the stats server.
 */
public class User {

	private static final String PREFS_NAME = "ads_user";
	private static final String USER_KEY_PREF_NAME = "user_key";
	private static final String SOURCE_PREF_NAME = "source";
	private static final String SENT_USER_INFO_PREF_NAME = "sent_user_info";
	private static final String insert_user_url = "insert-user/";
	private static final String stats_params = "api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s";

	private static final List<IUserCreatedListener> userCreatedListeners = new ArrayList<IUserCreatedListener>();

	/**
	 * Makes the user key unless one is kept, then tells the listeners waiting for it.
	 */
	public static void initializeUser(Context context) {
		if (getUserKey(context).equalsIgnoreCase("")) {
			getPrefs(context).edit().putString(USER_KEY_PREF_NAME, UUID.randomUUID().toString()).commit();
		}
		List<IUserCreatedListener> listeners;
		synchronized (userCreatedListeners) {
			listeners = new ArrayList<IUserCreatedListener>(userCreatedListeners);
			userCreatedListeners.clear();
		}
		for (IUserCreatedListener listener : listeners) {
			listener.onUserCreated(context);
		}
	}

	/**
	 * "" until initializeUser has run.
	 */
	public static String getUserKey(Context context) {
		return getPrefs(context).getString(USER_KEY_PREF_NAME, "");
	}

	/**
	 * Called at once when the key exists, else when initializeUser makes it.
	 */
	public static void registerUserCreatedListener(Context context, IUserCreatedListener listener) {
		boolean created;
		synchronized (userCreatedListeners) {
			created = !getUserKey(context).equalsIgnoreCase("");
			if (!created) {
				userCreatedListeners.add(listener);
			}
		}
		if (created) {
			listener.onUserCreated(context);
		}
	}

	public static void setSource(Context context, String source) {
		getPrefs(context).edit().putString(SOURCE_PREF_NAME, source == null ? "" : source.trim()).commit();
	}

	/**
	 * "" when the config named no source.
	 */
	public static String getSource(Context context) {
		return getPrefs(context).getString(SOURCE_PREF_NAME, "");
	}

	/**
	 * "" while the device is not registered for push messages.
	 */
	public static String getGcmRegId(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	/**
	 * Sends the user's key, push id and source to the stats server when they changed since the
	 * last send, or always when forced. Offline, the request is kept for when the device is online.
	 */
	public static void sendUserInfo(Context context, boolean force) {
		if (!NetworkUtil.isOnline(context)) {
			OfflineCache.saveSendUserInfo(context, force);
			return;
		}
		String userInfo = "&source=" + Uri.encode(getSource(context));
		String infoToSend = getUserKey(context) + getGcmRegId(context) + userInfo;
		if (force || !infoToSend.equals(getPrefs(context).getString(SENT_USER_INFO_PREF_NAME, ""))) {
			sendToStatsServer(context, insert_user_url, userInfo, infoToSend);
		}
	}

	/**
	 * Posts a call of the stats server in the background, with the key, signature, token, user key
	 * and push id every call carries, then extraParams. A token error is retried once with a new
	 * token. When the server answers and sentUserInfo is given, it is kept as the last info sent.
	 */
	static void sendToStatsServer(final Context context, final String call, final String extraParams,
			final String sentUserInfo) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new SendToStatsServerTask().execute(context, call, extraParams, sentUserInfo);
			}
		});
	}

	private static class SendToStatsServerTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			Context context = (Context) params[0];
			String url = CommonUtil.getCurrentStatsDomain(context) + params[1];
			String result = NetworkUtil.sendPostRequest(url, getStatsParams(context, false) + params[2]);
			if (result != null && (result.contains("invalid_token") || result.contains("token_expired")
					|| result.contains("invalid_credentials"))) {
				Log.v("User", result);
				result = NetworkUtil.sendPostRequest(url, getStatsParams(context, true) + params[2]);
			}
			if (result != null && params[3] != null) {
				getPrefs(context).edit().putString(SENT_USER_INFO_PREF_NAME, (String) params[3]).commit();
			}
			return null;
		}
	}

	private static String getStatsParams(Context context, boolean isRegenerateToken) {
		return String.format(stats_params, AdInitializer.getApiKey(context), Authentication.getSignature(context),
				Authentication.getToken(context, isRegenerateToken), getUserKey(context), getGcmRegId(context));
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
