/*
 * Build-wide constants: the preferences file name and mode, the log tag, the package names, the
 * edition flags (all false here), and the string defaults for the team, court, timer, lines, ball
 * and ball-count settings.
 */
package syvavo.adidas;

public class VersionDefinition {
	static final String SHARED_PREFS_NAME = "WallpaperPrefs";
	/**
	 * Taken from the market constants, so it follows that shared setting.
	 */
	public static final int SHARED_PREFS_MODE = valrarix._market.MarketConstants.SHARED_PREFS_MODE;
	
	static final String TAG = "syvavo.adidas";
	
	static final String PACKAGE_NAME = "syvavo.adidas";
	
	static final boolean IS_FREE_VERSION = false;
	static final boolean IS_NBA_SINGLETEAM = false;
	static final boolean IS_VERIZON_VERSION = false;
	static final String FULL_VERSION_PACKAGE = "syvavo.adidas";
	
	static final String DEFAULT_TEAM = "croatia";
	static final String DEFAULT_COURT = "croatia";
	static final String DEFAULT_TIMER = "30";
	static final String DEFAULT_LINES = "normal";
	
	static final String DEFAULT_BALL = "team";
	static final String DEFAULT_NUMBALLS = "1";
	static final String VERIZON_KEYWORD = "syvavo.adidas";
}
