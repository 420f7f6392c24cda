/*
 * Serves ads for a zone from a one-hour cache, falling back to a provider chosen by name and
 * caching whatever that provider returns. getInstance must come first. It creates the single
 * instance and also replaces the static provider with a fresh one on every call, and loadAds uses
 * that provider.
 */
package com.syvavo.ads.model;

import android.content.Context;

import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.provider.HappAdProvider;

import java.util.List;

public class AdRequest implements IAdRequest {
	
	private static AdRequest singletonInstance;
	private final static String currentAdProvider = "happ_imageServer";
	private static IAdRequest adRequest;
	private static final long TIME_FOR_AD_CACHE_EXPIRY = 1000*60*60; // 1 hour
	public static final String AD_CACHE_PREF_NAME = "ads_cache";
	
	private AdRequest(){
		
	}
	
	public static AdRequest getInstance(){
		if(singletonInstance == null){
			singletonInstance = new AdRequest();
		}
		adRequest = AdRequest.getAdRequestImpl(currentAdProvider);
		return singletonInstance;
	}
	
	/**
	 * Returns null for any name other than happ_imageServer, which is matched ignoring case.
	 */
	public static IAdRequest getAdRequestImpl(String currentAdImplType){
		IAdRequest adReqImplToReturn = null;
		if (currentAdImplType.equalsIgnoreCase("happ_imageServer")) {
			adReqImplToReturn = new HappAdProvider();
		}

		return adReqImplToReturn;
	}

	@Override
	public List<Ad> loadAds(Context context, String targetUrl, int zoneId, String AdType)
			throws InvalidConfigurationException {
		List<Ad> ads = Ad.retreiveCachedAdIfWithinTimeRange(context, zoneId, AD_CACHE_PREF_NAME, TIME_FOR_AD_CACHE_EXPIRY);
		// A null result from the cache lookup means this zone has no usable entry, so the provider
		// is asked.
		if(ads == null){
			ads = adRequest.loadAds(context, targetUrl, zoneId, AdType);
			Ad.cacheAd(context, ads, zoneId, AD_CACHE_PREF_NAME);
		}
		return ads;
	}
	

}
