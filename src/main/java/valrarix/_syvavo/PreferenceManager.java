/*
 * Keeps the chosen team, the widget's team, the installed and installing ringtone lists and a
 * per-installation id in one shared preferences file, opened in the constructor with
 * MarketConstants.SHARED_PREFS_MODE. The team getters fall back to defaultTeam when nothing is
 * stored, and the ringtone lists fall back to empty strings. Each setter writes its key with
 * commit, which returns only after the write. Only moveFromInstallingToInstalled and getUserID are
 * synchronized, so their read-then-write steps cannot interleave with each other on one instance.
 */
package valrarix._syvavo;

import android.content.Context;
import android.content.SharedPreferences;

import valrarix._market.MarketConstants;

import java.util.UUID;

/**
 * The team and ringtone preferences of the market screens, in the app's shared preferences file.
 * Installed and installing ringtones are strings of "|team|" entries.
 */
public class PreferenceManager
{
	public static final String PREF_TEAM = "pref_team";
	public static final String PREF_WIDGETRON_TEAM = "pref_widgetron_team";
	public static final String PREF_RINGTONES_INSTALLED = "pref_ringtones_installed";
	public static final String PREF_RINGTONES_INSTALLING = "pref_ringtones_installing";
	public static final String PREF_USER_ID = "pref_user_id";

	protected final SharedPreferences prefs;
	protected final String defaultTeam;

	public PreferenceManager(Context context, String sharedPrefsName, String defaultTeam)
	{
		prefs = context.getSharedPreferences(sharedPrefsName, MarketConstants.SHARED_PREFS_MODE);
		this.defaultTeam = defaultTeam;
	}

	public String getDefaultTeam()
	{
		return defaultTeam;
	}

	public String getTeam()
	{
		return prefs.getString(PREF_TEAM, defaultTeam);
	}

	public void setTeam(String team)
	{
		prefs.edit().putString(PREF_TEAM, team).commit();
	}

	public String getWidgetronTeam()
	{
		return prefs.getString(PREF_WIDGETRON_TEAM, defaultTeam);
	}

	public void setWidgetronTeam(String team)
	{
		prefs.edit().putString(PREF_WIDGETRON_TEAM, team).commit();
	}

	public void registerSharedPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public String getInstalledRingtones()
	{
		return prefs.getString(PREF_RINGTONES_INSTALLED, "");
	}

	public void setInstalledRingtones(String ringtones)
	{
		prefs.edit().putString(PREF_RINGTONES_INSTALLED, ringtones).commit();
	}

	public String getInstallingRingtones()
	{
		return prefs.getString(PREF_RINGTONES_INSTALLING, "");
	}

	public void setInstallingRingtones(String ringtones)
	{
		prefs.edit().putString(PREF_RINGTONES_INSTALLING, ringtones).commit();
	}

	/**
	 * Moves one "|team|" entry from the installing to the installed ringtones.
	 */
	public synchronized void moveFromInstallingToInstalled(String delimitedTeam)
	{
		String installed = getInstalledRingtones();
		// replace drops every copy of the entry from installing, while installed gets it only if
		// absent, so a repeated call leaves one copy; both keys go in one commit. Example:
		// installing "|a||b|", installed "|c|", entry "|a|" gives installing "|b|" and installed
		// "|c||a|".
		prefs.edit()
			.putString(PREF_RINGTONES_INSTALLING, getInstallingRingtones().replace(delimitedTeam, ""))
			.putString(PREF_RINGTONES_INSTALLED, installed.contains(delimitedTeam) ? installed : installed + delimitedTeam)
			.commit();
	}

	/**
	 * This installation's id, made once and kept.
	 */
	public synchronized String getUserID()
	{
		String userID = prefs.getString(PREF_USER_ID, null);
		// Only the first call makes and stores an id; later calls read the stored one.
		if (userID == null)
		{
			userID = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_USER_ID, userID).commit();
		}
		return userID;
	}
}
