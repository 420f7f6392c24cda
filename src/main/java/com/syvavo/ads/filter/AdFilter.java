/*
 * Decides from the filters.xml asset whether a campaign's ad may be shown on this device. The
 * asset maps campaign names to lists of country codes and system feature names, and it is parsed
 * on every call into a static map that keeps its entries between calls. A campaign with no filter
 * passes, and so does any campaign when parsing fails. A filtered campaign passes when the
 * device's ISO3 country code, or any system feature the device reports, appears in its list.
 */
package com.syvavo.ads.filter;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdFilter {

	/**
	 * Keyed by each filter element's campaign attribute, and only filters with at least one
	 * non-empty value are stored. A later filter for the same campaign replaces the earlier list.
	 */
	private static HashMap<String, List<String>> filters = new HashMap<String, List<String>>();
	private static final String FILTERS_CONFIG_FILENAME = "filters.xml";

	/**
	 * Looks for filters for this Ad and checks if the device passes it
	 * @param context
	 * @param adCampaign
	 * @return boolean
	 */
	public static boolean hasPassedFilter(Context context,
			String adCampaign) {
		boolean isFiltered = false, isFilterPassed = false;
		if (AdFilter.initFilterConfig(context) && filters != null 
				&& filters.size() > 0 && filters.containsKey(adCampaign)) {
			isFiltered = true;
			List<String> filteredValues = filters.get(adCampaign);
			// Countries and features share one list, so each value is tried both as a country code
			// and as a feature name. indexOf compares with equals, so the ISO3 code must match
			// case-sensitively.
			if (filteredValues
					.indexOf(context.getResources().getConfiguration().locale
							.getISO3Country()) != -1) {
				isFilterPassed = true;
				Log.v("Filter Passed", "Passed");
			}
			for (String feature : filteredValues) {
				// Empty entries are skipped before the package manager is asked. One reported
				// feature is enough to pass.
				if (!feature.equalsIgnoreCase("")
						&& context.getPackageManager().hasSystemFeature(feature)) {
					isFilterPassed = true;
				}
			}
		}
		// Only a campaign that has a stored filter and matched nothing is refused.
		if(isFiltered && !isFilterPassed){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads filters.xml and initializes this filter component
	 * @param context
	 * @return boolean true when configuration succeeded
	 */
	private static boolean initFilterConfig(Context context) {
		InputStream configStream = null;
		try {
			XmlPullParser configParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			configStream = context.getAssets().open(FILTERS_CONFIG_FILENAME);
			configParser.setInput(configStream, null);
			int eventType = configParser.getEventType();
			// currentCampaign and filterValues carry state from a filter start tag to its end tag,
			// where the collected list is stored in the map.
			String currentEvent = null, currentCampaign = null;
			List<String> filterValues = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					currentEvent = configParser.getName();
					if (currentEvent.equalsIgnoreCase("filter")) {
						currentCampaign = configParser.getAttributeValue(null,
								"campaign");
					}
				} else if (eventType == XmlPullParser.TEXT && currentEvent != null) {
					if (currentEvent.equalsIgnoreCase("country")) {
						if (filterValues == null) {
							filterValues = new ArrayList<String>();
						}
						String country = configParser.getText();
						if (country != null && !country.equalsIgnoreCase("")) {
							filterValues.add(country);
						}
					} else if(currentEvent.equalsIgnoreCase("feature")) {
						if (filterValues == null) {
							filterValues = new ArrayList<String>();
						}
						String feature = configParser.getText();
						if (feature != null && !feature.equalsIgnoreCase("")) {
							filterValues.add(feature);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (configParser.getName().equalsIgnoreCase("filter")) {
						// A filter without values is not stored, so its campaign stays unfiltered.
						// Its leftover name is overwritten at the next filter start tag.
						if (filterValues != null && filterValues.size() > 0) {
							filters.put(currentCampaign, filterValues);
							currentCampaign = null;
							filterValues = null;
						}
					} else if (configParser.getName().equalsIgnoreCase("country") || configParser.getName().equalsIgnoreCase("feature")) {
						// Text after a closing value tag is no value.
						currentEvent = null;
					}
				}
				eventType = configParser.next();
			}

			return true;
		} catch (IOException ex) {
			Log.v("No Config Found", ex.getMessage());
			return false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (configStream != null) {
				try {
					configStream.close();
				} catch (IOException e) {
					Log.v("Config Close Failed", String.valueOf(e.getMessage()));
				}
			}
		}
	}

}
