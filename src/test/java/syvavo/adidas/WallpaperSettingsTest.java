/*
 * Opens the settings activity over preferences seeded before each test and drives it as taps
 * would: list rows and their choice dialogs, and the colour, slider and save/load listeners called
 * directly on added preferences. After each action the test reads back what was written to
 * "WallpaperPrefs". open builds the activity and drains the main looper, texts collects every
 * string shown in a view tree, and choose taps a row and then an entry of the newest dialog, found
 * by list. One test also starts the wallpaper engine through WallpaperServiceTest's helpers to
 * check that the running renderer takes up the choices.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import valrarix._engine20.R;

/** The wallpaper's settings screen over "WallpaperPrefs", as the wallpaper chooser opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityDialogs.class)
public class WallpaperSettingsTest {
	private SharedPreferences prefs;

	@Before
	public void storedSettings() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		// Team "spain" and "3" balls are committed before the activity opens; these are the stored
		// values the first test expects to see displayed.
		prefs.edit().putString("pref_team", "spain").putString("pref_numballs", "3").commit();
	}

	static WallpaperSettings open() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// Draining the looper runs the work posted while the activity starts, so a dialog it shows
		// at once, such as the rating prompt in the last test, already exists when the test looks
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/**
	 * Pre-order walk that appends the text of every TextView in tree order to out and returns that
	 * same list, so callers pass in a fresh list.
	 */
	static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	/** Opens the list of the row-th preference and picks its item-th entry, as a tap does. */
	static void choose(WallpaperSettings settings, int row, int item) {
		// The row index is used as both position and id, and no row view is given; rows count from
		// 0, so 0 is the team and 1 is the ball count.
		settings.getListView().performItemClick(null, row, row);
		WallpaperServiceTest.run(100);
		// The entry is picked from the most recently shown dialog; each run(100) lets the dialog
		// appear and then lets the choice be written.
		list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, item, item);
		WallpaperServiceTest.run(100);
	}

	/** The first list in a view tree: a dialog's entries. */
	static ListView list(View view) {
		// Returns the first ListView in pre-order, or null when the tree has none, in which case
		// choose would fail with a NullPointerException.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = list(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/**
	 * The listeners are built directly rather than through a screen row, so they need a preference
	 * to act on; its key decides the name the chosen value is written under.
	 */
	private Preference preference(WallpaperSettings settings, String key) {
		Preference preference = new Preference(settings);
		preference.setKey(key);
		settings.getPreferenceScreen().addPreference(preference);
		return preference;
	}

	@Test
	public void opensWithTheStoredValues() {
		List<String> shown = texts(open().getListView(), new ArrayList<String>());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Team", "Spain", "Number of balls", "3",
				"Field lines", "Normal", "Field fade", "30 seconds")));
	}

	@Test
	public void choosingTeamAndBallCountWritesThemAndTheRunningWallpaperTakesThemUp() throws Exception {
		IsolatedRenderer renderer = WallpaperServiceTest.startEngine(Robolectric.setupService(WallpaperService.class)).renderer;
		WallpaperSettings settings = open();
		// Entries are zero-based: index 5 of the team list is Germany, and index 3 of the ball
		// list is "4".
		choose(settings, 0, 5); // Germany
		choose(settings, 1, 3); // 4 balls
		assertEquals("germany", prefs.getString("pref_team", null));
		assertEquals("4", prefs.getString("pref_numballs", null));
		// One more 100 ms step lets the running renderer read the changed preferences on its
		// frames.
		WallpaperServiceTest.run(100);
		assertEquals("bg_germany", WallpaperServiceTest.field(IsolatedRenderer.class, "currentFieldTexture").get(renderer));
		assertEquals(4, renderer._thingManager.count());
		assertTrue(texts(settings.getListView(), new ArrayList<String>()).contains("Germany"));
	}

	@Test
	public void colourListenerWritesTheChosenColourAsTextUnderThePreferenceKey() {
		WallpaperSettings settings = open();
		// The starting colour is given as four space-separated components, here red at full alpha.
		settings.new PrefButtonColorListener("1 0 0 1").onPreferenceClick(preference(settings, "pref_color"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.value)).setProgress(0); // red darkened to black
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0.0 0.0 0.0 1.0", prefs.getString("pref_color", null));
	}

	@Test
	public void sliderListenerWritesTheChosenValueUnderThePreferenceKey() {
		WallpaperSettings settings = open();
		// The bar's progress is the value minus the minimum: the default 5 with a minimum of 2
		// shows as 3, and progress 5 is written as "7".
		settings.new PrefButtonSliderListener("Speed", "5", 2, 10, "slow", "fast").onPreferenceClick(preference(settings, "pref_speed"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.SliderBar);
		assertEquals(3, bar.getProgress());
		bar.setProgress(5);
		dialog.findViewById(R.id.slider_close).performClick();
		assertEquals("7", prefs.getString("pref_speed", null));
	}

	@Test
	public void saveLoadSlotKeepsTheSettingsAndLoadsThemBack() {
		// The stored name holds a backslash and a comma, so the test shows a saved slot keeps such
		// characters intact through save and load.
		prefs.edit().putString("pref_name", "a\\b,c").commit();
		WallpaperSettings settings = open();
		Preference slots = preference(settings, "pref_slots");
		settings.new SaveLoadPreferenceClickListener(new String[] { "Slot 1", "Slot 2" }).onPreferenceClick(slots);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Save
		shadowOf(Looper.getMainLooper()).idle();
		// Both values are changed after saving, so getting "spain" and the odd name back can only
		// come from the load.
		prefs.edit().putString("pref_team", "germany").putString("pref_name", "x").commit();

		settings.new SaveLoadPreferenceClickListener(new String[] { "Slot 1", "Slot 2" }).onPreferenceClick(slots);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Load
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("spain", prefs.getString("pref_team", null));
		assertEquals("a\\b,c", prefs.getString("pref_name", null));
	}

	@Test
	public void appRaterAsksForARatingAfterEnoughLaunchesAndOpensTheStorePage() {
		// The rater's own preference file is seeded with six launches before the activity opens,
		// so opening it brings up the rating prompt.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
		WallpaperSettings settings = open();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.rate_enjoy), shadowOf(rate).getMessage());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(settings).getNextStartedActivity();
		// Accepting the prompt starts an activity whose data is a market link carrying this app's
		// package name.
		assertEquals("market://details?id=syvavo.adidas", store.getDataString());
	}
}
