/*
 * Settings screen. It stores its preferences in the named file that the service also opens,
 * listens for changes, and opens and closes analytics sessions with the activity's start and stop.
 * It also answers whether a team name is in the fixed champions list.
 */
package syvavo.adidas;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.List;

import valrarix._engine20.BaseWallpaperSettingsActivity;

public class WallpaperSettings extends BaseWallpaperSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/** The teams that have won the World Cup: their logo has a champions version. */
	private static final List<String> WORLD_CUP_CHAMPS = Arrays.asList("argentina", "brazil", "england", "france", "germany", "italy", "spain", "uruguay");

	public static boolean isWorldCupChamp(String team) {
		// Exact, case-sensitive match; a null team returns false.
		return WORLD_CUP_CHAMPS.contains(team);
	}

	@Override
	protected SharedPreferences getGlobalPrefs() {
		return this.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, MODE_PRIVATE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the resource is inflated, so the inflated preferences read and write the
		// named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(VersionDefinition.SHARED_PREFS_NAME);
		this.addPreferencesFromResource(R.xml.settings);
		
		// Set up a shared preference listener
		SharedPreferences prefs = context.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        
        // A null key applies the current values once, as the service does.
        onSharedPreferenceChanged(prefs, null);
        
        AppRater.app_launched(this);
	}
	
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
	}
	
	public void onStop() {
		FlurryAgent.onEndSession(context);
		super.onStop();
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
