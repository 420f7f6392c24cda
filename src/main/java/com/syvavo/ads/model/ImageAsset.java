/*
 * Holds an image's URL and size as strings. isValidImage requires both to be non-null and
 * non-empty, and the URL must also pass URLUtil.isValidUrl. The size's content is not checked.
 */
package com.syvavo.ads.model;

import android.webkit.URLUtil;

public class ImageAsset {
	private String url, size;
	
	public boolean isValidImage(){
		boolean isUrlValid = false, isSizeValid = false; 
		if(url != null && !url.equalsIgnoreCase("") && URLUtil.isValidUrl(url)){
			isUrlValid = true;
		}
		if(size != null && !size.equalsIgnoreCase("")){
			isSizeValid = true;
		}
		if(isUrlValid && isSizeValid){
			return true;
		} else {
			return false;
		}
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
