package com.syvavo.ads.model;

import android.content.Context;

import com.syvavo.ads.exception.InvalidConfigurationException;

import java.util.List;

/**
 * This is an interface which has to be implemented by an ad provider so that 
 * ads request can be made to them and fetched for displaying the ads
 *
 */
public interface IAdRequest {
	
	/**
	 * This method should return a list of Ads to be displayed
	 * @param context
	 * @param targetUrl
	 * @param zoneId
	 * @param adType
	 * @return A list of Ad objects
	 * @throws InvalidConfigurationException
	 */
	public List<Ad> loadAds(Context context,String targetUrl,int zoneId,String adType) throws InvalidConfigurationException;
}
