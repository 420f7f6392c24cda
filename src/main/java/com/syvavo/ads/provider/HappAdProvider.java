/*
 * Fetches an ad feed for one zone with a POST request, parses its JSON "ads" array into Ad objects
 * and picks one image per ad for this device. loadAds drives the flow. getAds builds the form body
 * and handles the server's error replies. parseJsonAd maps each entry, attaching campaign info
 * from buildCampaignInfo and an image chosen by getImageForScreenDensity through getImageWithSize.
 * No state is kept between calls, so each load makes a new network request.
 */
package com.syvavo.ads.provider;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.IAdRequest;
import com.syvavo.ads.model.ImageAsset;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HappAdProvider implements IAdRequest {
	/**
	 * Form body for the feed request: the first slot takes the app's package name and the second
	 * the zone id, giving "packageName=<pkg>&zoneid=3" for zone 3.
	 */
	public static final String AD_FEED_PARAMS= "packageName=%s&zoneid=%s";
	
	@Override
	public List<com.syvavo.ads.model.Ad> loadAds(Context context,
			String adCampaignId, int adZone, String adTriggerMedium) throws InvalidConfigurationException {
		// Stays null, not empty, when the reply is null or empty, so callers must check for null.
		List<com.syvavo.ads.model.Ad> ads = null;
		String jsonAds = getAds(context,adZone);
		if(jsonAds!=null && !jsonAds.equalsIgnoreCase("")){
			ads		 = parseJsonAd(context,jsonAds,adZone,adCampaignId,adTriggerMedium);
		}
		return ads;
	}


	/**
	 * Builds one Ad per element of the "ads" array, reading adType, adTarget and img only when
	 * their keys exist. A JSONException stops the loop and returns the ads built so far, or null
	 * if there are none; a missing "ads" key therefore gives null.
	 */
	private List<com.syvavo.ads.model.Ad> parseJsonAd(Context context, String jsonAd,int zoneId,String campaign,String medium) {
		List<com.syvavo.ads.model.Ad> ads = null;
		try {
			JSONObject jsonAdObj = new JSONObject(jsonAd);
			JSONArray adsArray	 = jsonAdObj.getJSONArray("ads");
			
			JSONObject curJsonAd	= null;
			for(int currentAdIndex=0;currentAdIndex<adsArray.length();currentAdIndex++){
				curJsonAd					  =	adsArray.getJSONObject(currentAdIndex);
				JSONObject adTypeJson		  =	null;
				if(curJsonAd.has("adType"))
				adTypeJson					  =	curJsonAd.getJSONObject("adType");
				
				JSONObject adTargetJson		  =	null;
				if(curJsonAd.has("adTarget"))
				adTargetJson				  =	curJsonAd.getJSONObject("adTarget");
				
				JSONArray images				= null;
				if(curJsonAd.has("img"))
				images							= curJsonAd.getJSONArray("img");
				
				com.syvavo.ads.model.Ad ad 					= new com.syvavo.ads.model.Ad();
				// Declared outside the if so it can also be passed as the campaign content below;
				// it stays null when the entry has no adName.
				String adName = null;
				if(curJsonAd!=null && curJsonAd.length()>0 && curJsonAd.has("adName")){
					adName = curJsonAd.getString("adName");
					ad.setName(adName);
				}
				if(adTypeJson!=null && adTypeJson.length()>0){
					if(adTypeJson.has("name")){
						String adType = adTypeJson.getString("name");
						ad.setAdType(adType);
					}
					if(adTypeJson.has("attr")){
						// Only the first object of the attr array is kept, serialized back to JSON
						// text; an empty array throws and ends parsing.
						String adTypeAttrs = adTypeJson.getJSONArray("attr").getJSONObject(0).toString();
						ad.setAdTypeAttr(adTypeAttrs);
						
					}
				}
				if(adTargetJson!=null && adTargetJson.length()>0){
					if(adTargetJson.has("name")){
						String adTargetType = adTargetJson.getString("name");
						ad.setAdTargetType(adTargetType);
					}
					if(adTargetJson.has("trackingType")){
						ad.setTrackingType( adTargetJson.getString("trackingType"));
					}
					if(adTargetJson.has("attr")){
						String adTargetAttrs = adTargetJson.getJSONArray("attr").getJSONObject(0).toString();
						ad.setAdTargetAttr(adTargetAttrs);
					}
				}
				// Every ad carries the requested zone id, not a value from the feed.
				ad.setZoneId(zoneId);
				ad.setCampaignInfo(buildCampaignInfo(context,campaign,adName,medium));
				List<ImageAsset> imageList = new ArrayList<ImageAsset>();
				
				// The null check in the loop condition gives entries without "img" an empty list,
				// and that list later yields a null image.
				for(int i=0;images!=null && i<images.length();i++){
					ImageAsset img = new ImageAsset();
					JSONObject curJsonImage = images.getJSONObject(i);
					if(curJsonImage.has("imgSizeCat"))
					img.setSize(curJsonImage.getString("imgSizeCat"));
					if(curJsonImage.has("imgUrl"))
					img.setUrl(curJsonImage.getString("imgUrl"));
					imageList.add(img);
				}
				ad.setImage(getImageForScreenDensity(context, imageList,context.getResources().getDisplayMetrics().densityDpi));
				
				// The list is created lazily, so an empty "ads" array returns null.
				if(ads==null)
					ads = new ArrayList<Ad>();
				
				ads.add(ad);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ads;
	}


	/**
	 * Posts the zone request to the current ads domain. Two exact error replies become
	 * InvalidConfigurationException, and a reply containing a token error triggers one identical
	 * repeat whose reply is returned as it is.
	 */
	private static String getAds(Context context,int zoneId) throws InvalidConfigurationException{
		String formattedString = String.format(AD_FEED_PARAMS,
				context.getPackageName(),zoneId);
		
		
		String result = NetworkUtil.sendPostRequest(CommonUtil.getCurrentAdsDomain(context),formattedString);
		if(result!=null && !result.equalsIgnoreCase("")){
			if(result.equalsIgnoreCase("invalid_credential")){
				throw new InvalidConfigurationException("Invalid Credentials, please check your configuration keys.");
			}
			else if(result.equalsIgnoreCase("invalid_request")){
				throw new InvalidConfigurationException("Invalid request, please check your request keys.");
			}
			else if(result.contains("invalid_token") || result.contains("token_expired")){
				result = NetworkUtil.sendPostRequest(CommonUtil.getCurrentAdsDomain(context),formattedString);
			}
		}
		return result;
	}

	
	public CampaignInfo buildCampaignInfo(Context context,String campaign,String content,String medium){
		CampaignInfo extractedTrackingInfo = new CampaignInfo();
		extractedTrackingInfo.setCampaign(campaign);
		extractedTrackingInfo.setContent(content);
		extractedTrackingInfo.setSource(context.getPackageName());
		extractedTrackingInfo.setMedium(medium);
		return extractedTrackingInfo;
	}
	
	/**
	 * Returns the first image whose size matches, ignoring case, or else the first image; null
	 * only for an empty list. Asked for "tablet" with sizes ["medium","large"], it returns
	 * "medium".
	 */
	private static ImageAsset getImageWithSize(List<ImageAsset> images, String imageSize){
		ImageAsset result = null;
		for(ImageAsset img:images){
			if(img.getSize()!=null && img.getSize().equalsIgnoreCase(imageSize)){
				result = img;
				break;
			}
		}
		if(result==null){
			if(images.size()>0)
				result = images.get(0);
		}
		return result;
	}

	/**
	 * Buckets densityDpi as follows: up to 120 is "small", 121 to 160 "medium", 161 to 240
	 * "large", above 240 "extra_large"; 320 dpi gives "extra_large".
	 */
	private static ImageAsset getImageForScreenDensity(Context context, List<ImageAsset> images, int deviceDpi){
		ImageAsset result = null;
		if(images!=null && images.size()>0){
			String imageSizeCategory = "small";
			if(deviceDpi<=120){
				imageSizeCategory = "small";
			}
			else if(deviceDpi<=160){
				imageSizeCategory = "medium";
			}
			else if(deviceDpi<=240){
				imageSizeCategory = "large";
			}
			else if(deviceDpi>240){
				imageSizeCategory = "extra_large";
			}

			
			// A device with no phone radio asks for "tablet" whatever its dpi.
			TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(mgr.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE){
				imageSizeCategory = "tablet";
			}
			
			Log.v("Size", imageSizeCategory+" "+deviceDpi);
			result = getImageWithSize(images, imageSizeCategory);
		}
		return result;
	}
}
