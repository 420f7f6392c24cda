/*
 * Holds one ad entry: campaign, zone, ad type and medium, the hour, minute and date parts, the
 * Calendar at which to show it, and a random offset range that each constructor fills from
 * CommonUtil. Its static methods pass storage work for these entries on to
 * HappAdScheduleListModel. The minute setter carries into the hour setter, which carries into the
 * date, so the date has to be set before the other two.
 */
package com.syvavo.ads.schedule;

import android.content.Context;

import com.syvavo.ads.db.HappAdScheduleListModel;
import com.syvavo.ads.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds a scheduled ad and the time it should be shown. Entries are stored in the database
 * through HappAdScheduleListModel.
 * 
 * This class contains the corresponding get and set methods to access the data attached to
 * the class and some functions for the same.
 * 
 * Note: setHours overflows into the date and setMins overflows into the hours.
 * 
 * @see com.syvavo.ads.schedule.AdScheduler
 * 
 */
public class ScheduleList {

	private long id;
	private String campaign;
	private int zoneId;
	private String adType;
	private String medium;
	private int hours;
	private int mins;
	private int date;
	private Calendar timeToShow;
	private int randomOffset;

	public ScheduleList() {
		setRandomOffset(CommonUtil.RANDOM_OFFSET_RANGE);
	}

	public ScheduleList(String campaign, int zoneId, String adType, String medium, int hours, int mins, int day) {
		setCampaign(campaign);
		setZoneId(zoneId);
		setAdType(adType);
		setMedium(medium);
		// The date is set first because setHours and setMins may add their carry to it, and
		// setting it afterwards would overwrite that carry.
		setDate(day);
		setHours(hours);
		setMins(mins);
		setRandomOffset(CommonUtil.RANDOM_OFFSET_RANGE);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		final int hoursInDay = 24;
		// Whole days come from integer division, so 50 hours adds 2 to the date and keeps 2. A
		// negative value gives no carry and keeps its negative remainder, so -5 stays -5.
		int overflow = hours / hoursInDay;

		if (overflow > 0) {
			setDate(getDate() + overflow);
		}

		this.hours = hours % hoursInDay;
	}

	public int getMins() {
		return mins;
	}

	public void setMins(int mins) {
		final int minsInHour = 60;

		// With hours at 23 and date at 5, setMins(135) carries 2 hours. Then setHours(25) adds 1
		// to the date, which leaves date 6, hours 1 and mins 15.
		int overFlow = mins / minsInHour;
		if (overFlow > 0) {
			setHours(getHours() + overFlow);
		}

		this.mins = mins % minsInHour;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int day) {
		this.date = day;
	}

	/**
	 * This is null until one of the setTimeToShow methods runs, because neither constructor sets
	 * it.
	 */
	public Calendar getTimeToShow() {
		return timeToShow;
	}

	public void setTimeToShow(String timeToShow) {
		// The calendar starts at the current time, so a string that fails to parse stores now
		// rather than null.
		Calendar calTimeToShow = Calendar.getInstance(Locale.US);

		try {
			calTimeToShow.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(timeToShow));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.timeToShow = calTimeToShow;
	}

	public void setTimeToShow(Calendar cal) {
		// The caller's Calendar object itself is kept, so later changes made to that object also
		// move this entry's time.
		this.timeToShow = cal;
	}

	public int getRandomOffset() {
		return randomOffset;
	}

	public void setRandomOffset(int randomOffset) {
		this.randomOffset = randomOffset;
	}

	@Override
	public String toString() {
		return "ScheduleList [id=" + id + ", campaign=" + campaign + ", zoneId=" + zoneId + ", adType=" + adType + ", medium=" + medium + ", hours=" + hours + ", mins=" + mins + ", day=" + date + ", randomOffset=" + randomOffset + ", timeStamp=" + timeToShow + "]";
	}

	/**
	 * AdScheduler stores the returned id with setId and casts it to int as the PendingIntent
	 * request code for the alarm.
	 */
	public static long insertSchedule(Context context, ScheduleList scheduleToInsert) {
		return HappAdScheduleListModel.insertScheduleToList(context, scheduleToInsert);
	}

	public static boolean removeSchedule(Context context, ScheduleList scheduleToRemove) {
		return HappAdScheduleListModel.removeScheduleFromList(context, scheduleToRemove);
	}

	public static List<ScheduleList> getScheduleByCampaign(Context context, String campaign, int zoneId) {
		return HappAdScheduleListModel.getScheduleByCampaign(context, campaign, zoneId);
	}

	public static List<ScheduleList> getAllSchedules(Context context) {
		return HappAdScheduleListModel.getAllSchedulesInList(context);
	}

	public static void removeAllSchedules(Context context) {
		HappAdScheduleListModel.removeAllSchedules(context);
	}

}
