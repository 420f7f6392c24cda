/*
 * Limits how many times ads may pass within a window of days, using a limit and a range read from
 * the capping.xml asset on every call. The count and the window's start date are kept in the
 * private adCapper preferences, so the cap lasts across restarts. The static fields only carry
 * values between the steps of a call. If the asset cannot be opened or parsed, capping is skipped
 * and the call passes.
 */
package com.syvavo.ads.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *This filter capps consecutive ads to be displayed 
 *as per configured in this component
 */
public class AdCapper {
	
	private static SharedPreferences prefs;
	private static String lastCapInitDate;
	/**
	 * adCapLimit and capDuration keep their last parsed values between calls, and start at 0. With
	 * a limit of 0, capCount >= adCapLimit holds at once and no ad passes.
	 */
	private static int capCount = 0,adCapLimit, capDuration;
	private static final String CAP_CONFIG_FILE_NAME = "capping.xml",
								CAP_INIT_DATE_ATTR_NAME = "capInitDate",
								CAP_COUNT_PREF_ATTR_NAME = "capCount";
	private static final String AD_TRIGGER_PREF_NAME = "adCapper";
	
	/**
	 * Main public method that is called to determine if the capping passes
	 * @param context
	 * @return boolean
	 */
	public static boolean hasPassedCapping(Context context){
		prefs = context.getSharedPreferences(AD_TRIGGER_PREF_NAME, Context.MODE_PRIVATE);
		if(AdCapper.initCappingConfig(context)){
			lastCapInitDate = prefs.getString(CAP_INIT_DATE_ATTR_NAME, "");
			// An empty stored date means no window has started yet. Either that or an expired
			// window starts a new window from now, with the count reset to 0.
			if(lastCapInitDate.equalsIgnoreCase("")  || isTimeToReset(lastCapInitDate)){
				lastCapInitDate = new Date().toString();
				prefs.edit().putString(CAP_INIT_DATE_ATTR_NAME, lastCapInitDate).putInt(CAP_COUNT_PREF_ATTR_NAME, 0).commit();
				Log.v("Capping Initialized",lastCapInitDate);
			}
			capCount = prefs.getInt(CAP_COUNT_PREF_ATTR_NAME, 0);
			// With a limit of 3, the first three calls see counts 0, 1 and 2, pass, and store 1, 2
			// and 3. The fourth call sees 3 and is refused without changing the stored count.
			if(capCount >= adCapLimit){
				Log.v("Capping Failed", "No More Ads");
				return false;
			}
			prefs.edit().putInt(CAP_COUNT_PREF_ATTR_NAME, ++capCount).commit();
			Log.v("Capping Passed","Ads are fun!!!");
		}
		// Reached both after a passing check and when the config failed to load, so a missing
		// capping.xml never blocks ads.
		return true;
	}
	
	/**
	 * Checks the time of capping initialization.
	 * If the difference is greater the the configured value, return true
	 * @param lastCampInitDate
	 * @return
	 */
	private static boolean isTimeToReset(String lastCampInitDate){
		Date currentDate = new Date(),capInitDate = new Date(lastCapInitDate);
		long timeNow = currentDate.getTime();
		long timeLastInit = capInitDate.getTime();
		long timeInDay = 24*60*60*1000;
		// Integer division counts only whole elapsed days. For example, 47 hours gives 1, so with
		// a range of 2 the window resets only once 48 hours have passed.
		int daysSinceInit = (int) ((timeNow - timeLastInit)/(timeInDay));
		if (daysSinceInit >= capDuration) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This method reads the configication file for capping and updates the configuration
	 * @param context
	 * @return boolean true if successfully config is fetched
	 */
	private static boolean initCappingConfig(Context context){
		InputStream configStream = null;
		try{
			XmlPullParser configParser = XmlPullParserFactory.newInstance().newPullParser();
			configStream = context.getAssets().open(CAP_CONFIG_FILE_NAME);
			configParser.setInput(configStream, null);
			int eventType = configParser.getEventType();
			String currentEvent = null;
			// Text is read only while the last start tag was limit or range. Clearing currentEvent
			// at their end tags keeps the whitespace between elements from being parsed as a
			// number.
			while (eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
					currentEvent = configParser.getName();
				} else if(eventType == XmlPullParser.TEXT && currentEvent != null){
					if(currentEvent.equalsIgnoreCase("limit")){
						adCapLimit = Integer.parseInt(configParser.getText());
						Log.v("Cap Limit", "Limit:"+adCapLimit);
					} else if(currentEvent.equalsIgnoreCase("range")){
						capDuration = Integer.parseInt(configParser.getText());
						Log.v("Cap Duration", "Days:"+capDuration);
					}
				} else if(eventType == XmlPullParser.END_TAG && currentEvent != null){
					if (currentEvent.equalsIgnoreCase("limit")
							|| currentEvent.equalsIgnoreCase("range")) {
						currentEvent = null;
					}
				}
				eventType = configParser.next();
			}
			
			return true;
		} catch(IOException ex){
			Log.v("No Config Found", ex.getMessage());
			return false;
		}  catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closed on every path, including parse failures, because the asset stream was opened
			// before the parse.
			if (configStream != null) {
				try {
					configStream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

}
