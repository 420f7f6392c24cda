package com.syvavo.ads.adtype;

/**
 * Public interface for defined ad types. Each ad type will have its own implementation for this
 * interface.
 */
public interface IAdType {
	/**
	 * Implementations here read attrs by position: context, campaign, zone id (Integer), ad
	 * request, medium.
	 */
	void handleAd(Object...attrs);
}
