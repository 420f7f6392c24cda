/*
 * Builds a query-string fragment that carries campaign attribution data, in a format chosen by a
 * tracking type name. trackTarget hands off to getTracker, which compares the type
 * case-insensitively against the four type constants and calls the matching builder. An
 * unrecognised type returns null. The pixel type also reports the campaign to the stats server
 * through PixelCodeLogger. The class holds no state, and callers share one instance from
 * getInstance.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.provider.PixelCodeLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TargetTracker implements ITargetTracker{
	
	
	/**
	 * These type names are compared with equalsIgnoreCase, so "PIXEL" selects the same branch as
	 * "pixel".
	 */
	public static final String GOOGLE_PLAY_TRACKING_TYPE = "referrer"; 
	public static final String UTM_INFO_TRACKING_TYPE = "utmInfo";
	public static final String KKO_TRACKING_TYPE = "kko";	
	public static final String PIXEL_FIRE_TRACKING_TYPE = "pixel"; 
	
	/**
	 * Created lazily by getInstance; that method is synchronized, so concurrent first calls still
	 * produce one instance.
	 */
	private static TargetTracker singletonInstance = null;
	
	public static synchronized TargetTracker getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new TargetTracker();
		}
		return singletonInstance;
	}
	
	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private TargetTracker() {
		
	}
	
	@Override
	public String trackTarget(Context context, String trackingType,
			CampaignInfo utmInfo) {
		
		return getTracker(context, trackingType, utmInfo);
	}
	
	private String getTracker(Context context, String trackingType, CampaignInfo utmInfo) {
		String toReturn = null;
		// trackingType must be non-null because equalsIgnoreCase is called on it. If no constant
		// matches, toReturn stays null.
		if (trackingType.equalsIgnoreCase(KKO_TRACKING_TYPE)) {
			toReturn = getKkoTrackingParams(context, utmInfo);
		} else if(trackingType.equalsIgnoreCase(PIXEL_FIRE_TRACKING_TYPE)) {
			toReturn = getPixelFireTrackingParams(context, utmInfo);
			// The pixel type has a side effect: the campaign is posted to the server, or queued
			// offline, whether or not the hash above was built.
			PixelCodeLogger.sendCampaignWithPFKey(context, utmInfo);
		} else if (trackingType.equalsIgnoreCase(GOOGLE_PLAY_TRACKING_TYPE)) {
			toReturn = getGooglePlayTrackingParams(utmInfo);
		} else if (trackingType.equalsIgnoreCase(UTM_INFO_TRACKING_TYPE)) {
			toReturn = getUtmInfoTrackingType(utmInfo);
		}
		Log.v("Traget Tracker", trackingType + ": " + toReturn);
		return toReturn;
	}
	
	private String getKkoTrackingParams (Context context, CampaignInfo utmCampaignInfo) {
		String paramToReturn = null;
		if (null != utmCampaignInfo) {
			String prefix = null;
			try {
				prefix = AdInitializer.getKkoPrefix(context);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Falls back to the built-in prefix when the lookup threw, returned null or returned
			// an empty string.
			if (null == prefix || prefix.equalsIgnoreCase("")) {
				prefix = "Gc_syvavo_";
			}
			// Content and source must be non-null. For example, content "Summer Sale" and source
			// "play.google" with the fallback prefix give "&mc=Gc_syvavo_Summer_Sale_play_google".
			// Spaces become underscores before encoding, and dots in the source become
			// underscores, but the source itself is not URL-encoded.
			paramToReturn = "&mc="+prefix+URLEncoder.encode(utmCampaignInfo.getContent().replace(" ", "_"))+"_"+utmCampaignInfo.getSource().replace(".", "_");						
		}
		return paramToReturn;
		
	}
	
	private String getGooglePlayTrackingParams(CampaignInfo utmCampaignInfo) {
		String paramToReturn = null;
		if (null != utmCampaignInfo) {
			// The whole UTM string is encoded as one value, so its own '&' and '=' characters do
			// not split the outer query.
			String utmString = CampaignInfo.toUTMString(utmCampaignInfo);
			String encoded = "";
			try {
				encoded = URLEncoder.encode(utmString,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			paramToReturn = "&referrer=" + encoded;
		}
		return paramToReturn;
	}
	
	private String getPixelFireTrackingParams(Context context, CampaignInfo utmCampaignInfo) {
		String paramToReturn = null;
		if (null != utmCampaignInfo) {
			// The pixel value is the same user-key-plus-UTM MD5 that PixelCodeLogger sends to the
			// server, so both sides carry a matching key.
			paramToReturn = "&pixel=" + PixelCodeLogger.getMd5(context, utmCampaignInfo);
		}
		return paramToReturn;
	}
	
	private String getUtmInfoTrackingType(CampaignInfo utmCampaignInfo) {		
		// Unlike the other builders, this one has no null check, no leading '&' and no URL
		// encoding.
		return CampaignInfo.toUTMString(utmCampaignInfo);
	}

}
