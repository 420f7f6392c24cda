package com.syvavo.ads.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.ads.tracking.model.CampaignInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of a zone as the ads server describes it: how it is shown (ad type and its attributes),
 * what a tap does (ad target, its attributes and tracking type), its image and its campaign data.
 * Ads travel in a Bundle and are cached per zone as JSON.
 */
public class Ad {

	private static final String AD_BUNDLE_KEY = "ad";
	private static final String CACHE_TIME_SUFFIX = "_time";

	private String name, adType, adTypeAttr, adTargetType, adTargetAttr, trackingType;
	private int zoneId;
	private CampaignInfo campaignInfo;
	private ImageAsset image;

	/**
	 * An ad needs a type to be shown. The image is optional (text notifications have none), but a
	 * given one must be valid.
	 */
	public boolean isValidAd() {
		return adType != null && !adType.equalsIgnoreCase("") && (image == null || image.isValidImage());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdTypeAttr() {
		return adTypeAttr;
	}

	public void setAdTypeAttr(String adTypeAttr) {
		this.adTypeAttr = adTypeAttr;
	}

	public String getAdTargetType() {
		return adTargetType;
	}

	public void setAdTargetType(String adTargetType) {
		this.adTargetType = adTargetType;
	}

	public String getAdTargetAttr() {
		return adTargetAttr;
	}

	public void setAdTargetAttr(String adTargetAttr) {
		this.adTargetAttr = adTargetAttr;
	}

	public String getTrackingType() {
		return trackingType;
	}

	public void setTrackingType(String trackingType) {
		this.trackingType = trackingType;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * The zone the ad was served for, as text.
	 */
	public String getZone() {
		return String.valueOf(zoneId);
	}

	public CampaignInfo getCampaignInfo() {
		return campaignInfo;
	}

	public void setCampaignInfo(CampaignInfo campaignInfo) {
		this.campaignInfo = campaignInfo;
	}

	public ImageAsset getImage() {
		return image;
	}

	public void setImage(ImageAsset image) {
		this.image = image;
	}

	public static Bundle getBundleFromAd(Ad ad) {
		Bundle bundle = new Bundle();
		try {
			bundle.putString(AD_BUNDLE_KEY, toJson(ad).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Returns null when the bundle holds no ad.
	 */
	public static Ad getAdFromBunble(Bundle bundle) {
		try {
			return fromJson(new JSONObject(bundle.getString(AD_BUNDLE_KEY, "")));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the ads cached for the zone, or null when none are cached or they are older than
	 * expiryMillis.
	 */
	public static List<Ad> retreiveCachedAdIfWithinTimeRange(Context context, int zone, String prefName, long expiryMillis) {
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		long cachedAt = prefs.getLong(zone + CACHE_TIME_SUFFIX, 0);
		String cached = prefs.getString(String.valueOf(zone), null);
		if (cached == null || System.currentTimeMillis() - cachedAt > expiryMillis) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(cached);
			List<Ad> ads = new ArrayList<Ad>();
			for (int i = 0; i < array.length(); i++) {
				ads.add(fromJson(array.getJSONObject(i)));
			}
			return ads;
		} catch (JSONException e) {
			Log.v("Ad cache", "Unreadable cache for zone " + zone);
			return null;
		}
	}

	/**
	 * Caches the zone's ads with the current time. A null list clears the zone's cache.
	 */
	public static void cacheAd(Context context, List<Ad> ads, int zone, String prefName) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
		if (ads == null) {
			editor.remove(String.valueOf(zone)).remove(zone + CACHE_TIME_SUFFIX).commit();
			return;
		}
		try {
			JSONArray array = new JSONArray();
			for (Ad ad : ads) {
				array.put(toJson(ad));
			}
			editor.putString(String.valueOf(zone), array.toString())
					.putLong(zone + CACHE_TIME_SUFFIX, System.currentTimeMillis()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static JSONObject toJson(Ad ad) throws JSONException {
		JSONObject json = new JSONObject().put("name", ad.name).put("adType", ad.adType)
				.put("adTypeAttr", ad.adTypeAttr).put("adTargetType", ad.adTargetType)
				.put("adTargetAttr", ad.adTargetAttr).put("trackingType", ad.trackingType)
				.put("zoneId", ad.zoneId);
		if (ad.image != null) {
			json.put("imgUrl", ad.image.getUrl()).put("imgSizeCat", ad.image.getSize());
		}
		if (ad.campaignInfo != null) {
			json.put(CampaignInfo.UTM_CAMPAIGN, ad.campaignInfo.getCampaign())
					.put(CampaignInfo.UTM_CONTENT, ad.campaignInfo.getContent())
					.put(CampaignInfo.UTM_SOURCE, ad.campaignInfo.getSource())
					.put(CampaignInfo.UTM_MEDIUM, ad.campaignInfo.getMedium())
					.put(CampaignInfo.UTM_CUSTOM, ad.campaignInfo.getCustom());
		}
		return json;
	}

	private static Ad fromJson(JSONObject json) {
		Ad ad = new Ad();
		ad.name = json.optString("name", null);
		ad.adType = json.optString("adType", null);
		ad.adTypeAttr = json.optString("adTypeAttr", null);
		ad.adTargetType = json.optString("adTargetType", null);
		ad.adTargetAttr = json.optString("adTargetAttr", null);
		ad.trackingType = json.optString("trackingType", null);
		ad.zoneId = json.optInt("zoneId");
		if (json.has("imgUrl") || json.has("imgSizeCat")) {
			ad.image = new ImageAsset();
			ad.image.setUrl(json.optString("imgUrl", null));
			ad.image.setSize(json.optString("imgSizeCat", null));
		}
		ad.campaignInfo = new CampaignInfo();
		ad.campaignInfo.setCampaign(json.optString(CampaignInfo.UTM_CAMPAIGN, null));
		ad.campaignInfo.setContent(json.optString(CampaignInfo.UTM_CONTENT, null));
		ad.campaignInfo.setSource(json.optString(CampaignInfo.UTM_SOURCE, null));
		ad.campaignInfo.setMedium(json.optString(CampaignInfo.UTM_MEDIUM, null));
		ad.campaignInfo.setCustom(json.optString(CampaignInfo.UTM_CUSTOM, null));
		return ad;
	}
}
