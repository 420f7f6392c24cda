/*
 * Runs the settings screen for one Widgetron widget: team, 24-hour clock, Celsius and light
 * display. The screen's preference widgets read and write the shared file "WallpaperPrefs". A
 * change listener on that file copies each edited value into a matching field. The base class
 * reads the fields back through setAppWidgetUpdateIntentValues. initializeFromExistingAppWidget
 * fills the same fields from an existing widget's intent extras, and onCreate pushes the fields
 * into the preference widgets after super.onCreate returns.
 */
package syvavo.adidas.widgetron;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import syvavo.adidas.R;
import syvavo.adidas.VersionDefinition;
import syvavo.adidas.preference.AdidasUpdatedRadioPreference;

import valrarix._engine30.AppContext;
import valrarix._engine30.appwidget.BaseAppWidgetConfigurationActivity;
import valrarix._engine30.appwidget.BaseAppWidgetService;

public class WidgetronConfigurationActivity extends BaseAppWidgetConfigurationActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 *  Current team
	 */
	protected String team = "adidas";
	/**
	 *  true if the 24-hour format checkbox is enabled
	 */
	protected boolean enabled24Hour = false;
	/**
	 *  true if the use celsius checkbox is enabled
	 */
	protected boolean useCelsius = true;
	/**
	 *  true if the light display allowed checkbox is enabled
	 */
	protected boolean lightDisplayAllowed = true;

	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before any content is set, so this call comes ahead of
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(icicle);

		PreferenceManager prefManager = getPreferenceManager();
		// The file name has to be set before addPreferencesFromResource. Otherwise the preference
		// widgets would persist to the default file instead of "WallpaperPrefs", which is the file
		// getGlobalPrefs returns and the listener watches.
		prefManager.setSharedPreferencesName("WallpaperPrefs");
		
		addPreferencesFromResource(R.xml.widgetron_settings);
		
		// Gives the header's back button the same behaviour as the system back key.
		View headerView = findViewById(R.id.settings_back_button);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		SharedPreferences prefs = getGlobalPrefs();
		// From here on, each preference the screen persists reaches onSharedPreferenceChanged. The
		// registration is undone in onDestroy.
		prefs.registerOnSharedPreferenceChangeListener(this);

		
		//initialize the preferences
		ListPreference teamPref = (ListPreference) getPreferenceScreen().findPreference("pref_widgetron_team");
		// ListPreference.setValue and CheckBoxPreference.setChecked persist what they are given.
		// The listener registered above then reads the same value back, so each field keeps its
		// value and the shared file now holds this widget's settings rather than whatever was
		// saved last.
		teamPref.setValue(team);
		
		CheckBoxPreference hour24Pref = (CheckBoxPreference) getPreferenceScreen().findPreference("pref_widgetron_24hour");
		hour24Pref.setChecked(enabled24Hour);
		
		AdidasUpdatedRadioPreference celsiusPref = (AdidasUpdatedRadioPreference) getPreferenceScreen().findPreference("pref_widgetron_usecelsius");
		// The two labels name the options of the custom radio preference, and its checked state is
		// set equal to useCelsius.
		celsiusPref.firstLabel = getString(R.string.widgetron_celsius);
		celsiusPref.secondLabel = getString(R.string.widgetron_fahrenheit);
		celsiusPref.setChecked(useCelsius);
		
		CheckBoxPreference lightPref = (CheckBoxPreference) getPreferenceScreen().findPreference("pref_widgetron_lightdisplayallowed");
		lightPref.setChecked(lightDisplayAllowed);
		
		// The same asset font that WidgetronService loads for the widgets is applied to the OK and
		// Cancel buttons here.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Adidas-Bold_dev04.otf");
		Button okButton = (Button) findViewById(R.id.baseappwidget_configurationactivity_ok_button);
		Button cancelButton = (Button) findViewById(R.id.baseappwidget_configurationactivity_cancel_button);

		okButton.setTypeface(font);
		cancelButton.setTypeface(font);
	}

	@Override
	protected void onDestroy() {
		SharedPreferences prefs = getGlobalPrefs();
		// This pairs with the registration in onCreate, so edits made after the screen is gone no
		// longer reach this instance's fields.
		prefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}
	
	@Override
	protected int getConfigurationActivityLayoutResourceID() {
		return R.layout.widgetron_settings;
	}

	@Override
	protected Class<? extends BaseAppWidgetService> getAppWidgetServiceClass() {
		// WidgetronProvider names the same service class.
		return WidgetronService.class;
	}

	@Override
	protected void initializeFromExistingAppWidget(Intent existingAppWidgetIntent) {
		// When the intent carries no extras, the fields keep their initial values: "adidas",
		// false, true and true.
		Bundle extras = existingAppWidgetIntent.getExtras();
		if (extras != null) { 
		    team = extras.getString(WidgetronProvider.EXTRA_WIDGETRON_TEAM); 
		    // A missing boolean extra reads as the widget's default, as in Widgetron.updateFromIntent.
		    enabled24Hour = extras.getBoolean(WidgetronProvider.EXTRA_WIDGETRON_24HOUR, AppContext.getResourceBoolean(R.bool.pref_widgetron_24hour_default)); 
		    useCelsius = extras.getBoolean(WidgetronProvider.EXTRA_WIDGETRON_USECELSIUS, AppContext.getResourceBoolean(R.bool.pref_widgetron_usecelsius_default)); 
		    lightDisplayAllowed = extras.getBoolean(WidgetronProvider.EXTRA_WIDGETRON_LIGHTDISPLAYALLOWED, AppContext.getResourceBoolean(R.bool.pref_widgetron_lightdisplayallowed_default));
		    
		    // An empty or null team falls back to "adidas", the same fallback
		    // onSharedPreferenceChanged uses.
		    if(TextUtils.isEmpty(team)) team = "adidas";
		}
	}

	@Override
	protected void setAppWidgetUpdateIntentValues(Intent appWidgetUpdateIntent) {
		// These are the same extra keys that initializeFromExistingAppWidget reads, so a saved
		// widget reopens with these values.
		appWidgetUpdateIntent.putExtra(WidgetronProvider.EXTRA_WIDGETRON_TEAM, team);
		appWidgetUpdateIntent.putExtra(WidgetronProvider.EXTRA_WIDGETRON_24HOUR, enabled24Hour);
		appWidgetUpdateIntent.putExtra(WidgetronProvider.EXTRA_WIDGETRON_USECELSIUS, useCelsius);
		appWidgetUpdateIntent.putExtra(WidgetronProvider.EXTRA_WIDGETRON_LIGHTDISPLAYALLOWED, lightDisplayAllowed);
	}

	@Override
	protected SharedPreferences getGlobalPrefs() {
		// This must name the file set on the PreferenceManager in onCreate. Otherwise the listener
		// would watch a file the preference widgets never write.
		return getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
	}
	
	/**
	 * Copies a changed setting into its field. Unrelated keys in the shared file are ignored. The
	 * fallbacks are the widget's defaults.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// TextUtils.equals treats a null key as matching nothing, so a null key changes no field.
		// The PREF_ constants equal the keys onCreate looks up, so edits on those four preference
		// widgets land here.
		if(TextUtils.equals(key, WidgetronProvider.PREF_WIDGETRON_TEAM)) {
			team = prefs.getString(key, "adidas");
		
		} else if(TextUtils.equals(key, WidgetronProvider.PREF_WIDGETRON_24HOUR)) {
			enabled24Hour = prefs.getBoolean(key, AppContext.getResourceBoolean(R.bool.pref_widgetron_24hour_default));
		
		} else if(TextUtils.equals(key, WidgetronProvider.PREF_WIDGETRON_USECELSIUS)) {
			useCelsius = prefs.getBoolean(key, AppContext.getResourceBoolean(R.bool.pref_widgetron_usecelsius_default));
		
		} else if(TextUtils.equals(key, WidgetronProvider.PREF_WIDGETRON_LIGHTDISPLAYALLOWED)) {
			lightDisplayAllowed = prefs.getBoolean(key, AppContext.getResourceBoolean(R.bool.pref_widgetron_lightdisplayallowed_default));
		}
	}
}
