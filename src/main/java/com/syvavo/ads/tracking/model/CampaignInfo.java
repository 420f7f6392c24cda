package com.syvavo.ads.tracking.model;

import java.net.URLEncoder;

/**
 * The CampaignInfo class holds the data for tracking the campaign done from the mobile ad clients.
 *
 */
public class CampaignInfo {

	/** The Constant UTM_SOURCE. */
	public static final String UTM_SOURCE = "utm_source";
	
	/** The Constant UTM_MEDIUM. */
	public static final String UTM_MEDIUM = "utm_medium";
	
	/** The Constant UTM_CAMPAIGN. */
	public static final String UTM_CAMPAIGN = "utm_campaign";
	
	/** The Constant UTM_CONTENT. */
	public static final String UTM_CONTENT = "utm_content";
	
	/** The Constant UTM_CUSTOM. */
	public static final String UTM_CUSTOM = "utm_custom";
	
	/**
	 * This property holds the description of where a particular campaign is coming from for example MY_APP
	 * We recommend setting to full name of client application or package name if any.
	 */
	protected String source = "";
	
	/**
	 * The Campaign variable identifies a specific campaign (advertiser/contract/display size/period etc)
	 */
	protected String campaign = "";
	
	/**
	 * Content attribute stands for the creative or any other element helping to identify a particular version of an advertisement.
	 */
	protected String content = "";
	
	/**
	 * Medium stands for a channel or medium for particular advertisement (APP_ADVERTISEMENT)
	 */
	protected String medium = "";

	/** The custom. */
	protected String custom  = "";
	
	
	/**
	 * Instantiates a new campaign info.
	 */
	public CampaignInfo() {
		
	}

	/**
	 * Gets the source.
	 *
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Sets the source.
	 *
	 * @param source the new source
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Gets the campaign.
	 *
	 * @return the campaign
	 */
	public String getCampaign() {
		return campaign;
	}

	/**
	 * Sets the campaign.
	 *
	 * @param campaign the new campaign
	 */
	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	/**
	 * Gets the content.
	 *
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Sets the content.
	 *
	 * @param content the new content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Gets the medium.
	 *
	 * @return the medium
	 */
	public String getMedium() {
		return medium;
	}

	/**
	 * Sets the medium.
	 *
	 * @param medium the new medium
	 */
	public void setMedium(String medium) {
		this.medium = medium;
	}
	
	/**
	 * Gets the custom.
	 *
	 * @return the custom
	 */
	public String getCustom() {
		return custom;
	}

	/**
	 * Sets the custom.
	 *
	 * @param custom the new custom
	 */
	public void setCustom(String custom) {
		this.custom = custom;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CampaignInfo [source=" + source + ", campaign=" + campaign
				+ ", content=" + content + ", medium=" + medium + "]";
	}
	
	/**
	 * To utm string.
	 *
	 * @param campaignData the campaign data
	 * @return the string
	 */
	public static String toUTMString(CampaignInfo campaignData) {
		String toReturn = "";
		
		if (campaignData.getCampaign() != null && !campaignData.getCampaign().equalsIgnoreCase("")) {
			toReturn += "utm_campaign=" + URLEncoder.encode(campaignData.getCampaign());
		}
		
		if (campaignData.getSource() != null && !campaignData.getSource().equalsIgnoreCase("")) {
			toReturn += "&utm_source=" + URLEncoder.encode(campaignData.getSource());
		}
		
		if (campaignData.getMedium() != null && !campaignData.getMedium().equalsIgnoreCase("")) {
			toReturn += "&utm_medium=" + URLEncoder.encode(campaignData.getMedium());
		}
		
		if (campaignData.getContent() != null && !campaignData.getContent().equalsIgnoreCase("")) {
			toReturn += "&utm_content=" + URLEncoder.encode(campaignData.getContent());
		}
		
		if (campaignData.getCustom() != null && !campaignData.getCustom().equalsIgnoreCase("")) {
			toReturn += "&utm_custom=" + URLEncoder.encode(campaignData.getCustom());
		}
		
		return toReturn;
	}
}
