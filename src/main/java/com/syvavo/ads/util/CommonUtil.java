/*
 * Shared helpers for the ad library. They choose the production or staging base URLs from a flag
 * persisted in the "staging" preferences, mirrored in a static field. They also let a system
 * property redirect those URLs to another server. The rest are small helpers: Android API-level
 * checks, a toast, resource lookup by name, the notification icon choice and a random delay in
 * milliseconds.
 */
package com.syvavo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.syvavo.ads.AdInitializer;

import java.util.Random;

public class CommonUtil {
	
	private final static String STAGING_AD_DOMAIN = "https://stage.adserver.example/feed/ads/";
	private final static String PROD_AD_DOMAIN = "https://prod.adserver.example/feed/ads/";
	private final static String STAGING_STATS_DOMAIN = "https://stage.adserver.example/marketing/";
	private final static String PROD_STATS_DOMAIN = "https://prod.adserver.example/marketing/";
	
	public static int RANDOM_OFFSET_RANGE = 60;
	
	/**
	 * Mirror of the stored flag. It is only the default when no value is stored yet, and each
	 * isUseStagingServer call overwrites it.
	 */
	public static boolean useStagingServer = false;
	
	/**
	 * Shows a long toast with a slightly transparent background.
	 */
	public static void showToast(Context context, String message) {
		// Alpha 210 of 255 leaves the background about 82% opaque.
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		View view = toast.getView();
		view.getBackground().setAlpha(210);
		toast.setView(view);
		toast.show();
	}
	
	public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static int getNotificationIcon(Context context) {
        int icon = AdInitializer.getNotificationIcon();
        // -1 from AdInitializer means no icon was configured, so the application's own icon is
        // used.
        return icon != -1 ? icon : context.getApplicationInfo().icon;
    }
    
    public static int getResourseIdByName(Context context, String packageName,
            String resourceType, String imgName) {
        int resourcdId = 0;
        try {
            // Returns 0 when nothing matches, and the catch also leaves 0, so callers must treat 0
            // as not found.
            resourcdId = context.getResources().getIdentifier(imgName, resourceType, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourcdId;
    }
    
    public static String getCurrentAdsDomain(Context context) {
    	String adDomain = PROD_AD_DOMAIN;
    	if(isUseStagingServer(context)) {
    		adDomain = STAGING_AD_DOMAIN;
    	}
    	// Passing through onServer lets the system property replace scheme and host.
    	return onServer(adDomain);
    }
    
    public static String getCurrentStatsDomain(Context context) {
    	String adDomain = PROD_STATS_DOMAIN;
    	if(isUseStagingServer(context)) {
    		adDomain = STAGING_STATS_DOMAIN;
    	}
    	return onServer(adDomain);
    }

    /**
     * The library's URL on the server set by the system property "syvavo.ads.server" (scheme, host
     * and port, e.g. "http://127.0.0.1:8080"), in runs and tests; without it, the URL as it is.
     */
    public static String onServer(String url) {
    	String server = System.getProperty("syvavo.ads.server");
    	return server == null ? url : server + url.substring(url.indexOf('/', "https://".length()));
    }
    
    /**
     * range is a count of minutes. A range of 0 or less gives 0.
     */
    public static int getRandomOffsetInRange(int range) {
    	int randomOffset = 0;
    	if(range>0) {
    		Random rand = new Random();
    		// nextInt gives 0..range-1 minutes; for example, a draw of 7 yields 420000 ms.
    		randomOffset = rand.nextInt(range) * 60 * 1000; // To milliseconds
    	}
    	Log.v("Random Offset Time", "" + randomOffset);
    	return randomOffset;
    }
    
    public static boolean isUseStagingServer(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("staging", Context.MODE_PRIVATE);
    	// A stored value wins over the static field, and reading it resyncs the field.
    	boolean useStaging = prefs.getBoolean("isStaging", useStagingServer);
    	useStagingServer = useStaging;
    	return useStaging;
    }
    
    public static void setUseStagingServer(Context context, boolean useStaging) {
    	// commit writes synchronously, so a following isUseStagingServer call sees the new value.
    	context.getSharedPreferences("staging", Context.MODE_PRIVATE).edit().putBoolean("isStaging", useStaging).commit();
    	useStagingServer = useStaging;
    }
}
