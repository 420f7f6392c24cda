/*
 * Checks the preference rows as laid out in the list views of the wallpaper settings and widget
 * configuration screens. Rows are addressed by position among the ListView's children, and their
 * texts, icons and check states are read from the inflated views. Choices are made through
 * WallpaperSettingsTest's helpers or by clicking rows, then read back from WallpaperPrefs.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvavo.adidas.widgetron.WidgetronConfigurationActivity;
import syvavo.adidas.widgetron.WidgetronProvider;

/** The rows of syvavo.adidas.preference in the wallpaper's and the widget's settings screens. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * Both screens store their choices here, the widget's rows included.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);

	private static List<String> texts(ListView rows, int row) {
		// Collects the texts under one row's view through WallpaperSettingsTest.texts, into a new
		// list.
		return WallpaperSettingsTest.texts(rows.getChildAt(row), new ArrayList<String>());
	}

	/** Field lines: an icon list; field fade: a list row without a title, under a header. */
	@Test
	public void wallpaperIconListsShowTheChosenEntryAndStoreAPick() {
		WallpaperSettings settings = WallpaperSettingsTest.open();
		ListView rows = settings.getListView();
		// The two picks go through WallpaperSettingsTest.choose; their stored results are read
		// below as pref_field_lines poland and pref_field_fade 60.
		WallpaperSettingsTest.choose(settings, 2, 1);
		WallpaperSettingsTest.choose(settings, 4, 3);

		assertEquals("poland", prefs.getString("pref_field_lines", null));
		assertTrue(texts(rows, 2).toString(), texts(rows, 2).containsAll(Arrays.asList("Field lines", "Poland")));
		ImageView icon = rows.getChildAt(2).findViewById(R.id.listpreference_icon);
		// The row's icon is the drawable of the chosen entry, read back as its resource id.
		assertEquals(R.drawable.outer_lines_poland, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("60", prefs.getString("pref_field_fade", null));
		// Row 3 is the header holding only its title, and row 4 the untitled list row showing the
		// chosen value.
		assertEquals(Arrays.asList("Field fade"), texts(rows, 3));
		assertEquals(Arrays.asList("60 seconds"), texts(rows, 4));
	}

	/** The labelled team (country list), the 24-hour radio, the two temperature radios, the check box. */
	@Test
	public void widgetRowsShowTheWidgetsSettingsAndATapStoresTheOther() {
		// The intent carries the widget's current team, Celsius and light display settings as
		// extras, as when a widget is reconfigured.
		Intent existing = new Intent(RuntimeEnvironment.getApplication(), WidgetronConfigurationActivity.class)
				.putExtra(WidgetronProvider.EXTRA_WIDGETRON_TEAM, "spain").putExtra(WidgetronProvider.EXTRA_WIDGETRON_USECELSIUS, true)
				.putExtra(WidgetronProvider.EXTRA_WIDGETRON_LIGHTDISPLAYALLOWED, true);
		WidgetronConfigurationActivity screen = Robolectric.buildActivity(WidgetronConfigurationActivity.class, existing).setup().get();
		ListView rows = screen.findViewById(android.R.id.list);
		TextView label = rows.getChildAt(0).findViewById(android.R.id.title);
		assertEquals("Team", label.getText().toString());
		// Index 0 of getCompoundDrawables is the left drawable, shown beside the label.
		assertNotNull(label.getCompoundDrawables()[0]);
		assertEquals("Spain", ((TextView) rows.getChildAt(1).findViewById(android.R.id.title)).getText().toString());
		assertEquals("Temperature", ((TextView) rows.getChildAt(3).findViewById(android.R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Celsius (°C)", "Fahrenheit (°F)"), texts(rows, 4));
		// Celsius and the light display box are on from the extras; 24-hour is off with no extra
		// for it.
		assertEquals(Arrays.asList(false, true, false, true), checked(rows));

		// Clicking rows 2, 4 and 5 turns 24-hour on, moves the temperature row from Celsius to
		// Fahrenheit, and unchecks the light display box.
		for (int row : new int[] {2, 4, 5}) {
			rows.performItemClick(rows.getChildAt(row), row, row);
		}
		// Idling the main looper lets work posted by the clicks finish before the preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("pref_widgetron_24hour", false));
		assertFalse(prefs.getBoolean("pref_widgetron_usecelsius", true));
		assertFalse(prefs.getBoolean("pref_widgetron_lightdisplayallowed", true));
		assertEquals(Arrays.asList(true, false, true, false), checked(rows));
	}

	/** The 24-hour radio, Celsius, Fahrenheit, the light display's box. */
	private static List<Boolean> checked(ListView rows) {
		return Arrays.asList(checked(rows, 2, android.R.id.checkbox), checked(rows, 4, R.id.radio1), checked(rows, 4, R.id.radio2),
				checked(rows, 5, android.R.id.checkbox));
	}

	private static boolean checked(ListView rows, int row, int id) {
		// The control is found by id within the row at that position; the cast fails if the id
		// names a view that is not Checkable.
		View view = rows.getChildAt(row).findViewById(id);
		return ((Checkable) view).isChecked();
	}
}
