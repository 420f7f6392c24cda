/*
 * Holds one display schedule for a campaign's ad in a zone: a type, a day, a time and an active
 * flag. It is serializable, so it can be passed around whole. The static methods hand straight off
 * to HappAdScheduleModel to store, remove and look up schedules. Only day is checked when set, and
 * the other fields are stored as given.
 */
package com.syvavo.ads.model;

import android.content.Context;

import com.syvavo.ads.db.HappAdScheduleModel;

import java.io.Serializable;
import java.util.List;

/**
 *This class represents Schedule data for specific Ads
 *that'll be used to schedule an Ad display request
 *based on time of the day and Week.
 */
public class Schedule implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * setType accepts any string, and nothing here compares it with these two values.
	 */
	public static final String DAILY_SCHEDULE_TYPE = "daily" ,WEEKLY_SCHEDULE_TYPE = "weekly";
	protected String campaign, adType, type;
	protected int zoneId, day, time;
	protected boolean isActive;

	public Schedule() {

	}

	/**
	 * Goes through the setters, so a constructed schedule also gets the day fallback.
	 */
	public Schedule(String campaign, int zoneId, String adType, String type, int day, int time, boolean isActive) {
		setCampaign(campaign);
		setZoneId(zoneId);
		setAdType(adType);
		setType(type);
		setDay(day);
		setTime(time);
		setActive(isActive);
	}

	public String getCampaign() {
		return campaign;
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		// Days outside 1..7 fall back to 7
		if ((day > 0) && (day <= 7)) {
			this.day = day;
		} else {
			this.day = 7;
		}
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public String toString() {
		return "Schedule [campaign=" + campaign + ", zoneId=" + zoneId
				+ ", adType=" + adType + ", type=" + type + ", day=" + day
				+ ", time=" + time + ", isActive=" + isActive + "]";
	}

	public static void initializeSchedules(Context context,
			List<Schedule> schedulesToInitialize) {
		HappAdScheduleModel.initializeSchedule(context, schedulesToInitialize); 
	}
	
	public static void removeAllSchedules(Context context){
		HappAdScheduleModel.removeAllSchedules(context);
	}
	
	public static List<Schedule> getScheduleByCampaign(Context context, String campaign){
		return HappAdScheduleModel.getScheduleByCampaign(context, campaign);
	}
	
	

}
