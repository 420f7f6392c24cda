/*
 * Reads and updates the "schedule" table, where each row ties a campaign and zone to an ad type,
 * type, day, time and active flag. Schedules are loaded in bulk through the helper, switched off
 * per campaign by clearing isActive, and read back either as all active rows or as every row of
 * one campaign. Reads return null, not an empty list, when no row matches.
 */
package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.model.Schedule;

import java.util.ArrayList;
import java.util.List;

public class HappAdScheduleModel extends HappAdDBModel {

	/**
	 * _id is fetched but never copied into Schedule, so the objects returned here carry no row id.
	 */
	protected static String[] scheduleColoumns = { "_id",
			"campaign",
			"zoneId",
			"adType",
			"type",
			"day",
			"time",
			"isActive" };

	public HappAdScheduleModel(Context context) {
		super(context);

	}

	public static List<Schedule> getAllActiveSchedules(Context context) {
		List<Schedule> result = null;
		// The active filter runs in SQL, so only rows with isActive exactly 1 are returned; any
		// other positive value is skipped even though it would read as active.
		String WHER_COLUMNS = "isActive = 1";

		checkDbConnection(context);
		Cursor cursor = database.query(
				"schedule", scheduleColoumns,
				WHER_COLUMNS, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Schedule tempSchedule = new Schedule();

			tempSchedule.setCampaign(cursor.getString(cursor
					.getColumnIndex("campaign")));

			tempSchedule.setZoneId(cursor.getInt(cursor
					.getColumnIndex("zoneId")));

			tempSchedule.setAdType(cursor.getString(cursor
					.getColumnIndex("adType")));

			tempSchedule.setType(cursor.getString(cursor
					.getColumnIndex("type")));

			tempSchedule.setDay(cursor.getInt(cursor
					.getColumnIndex("day")));

			tempSchedule.setTime(cursor.getInt(cursor
					.getColumnIndex("time")));

			tempSchedule.setActive(cursor
					.getInt(cursor
							.getColumnIndex("isActive")) > 0 ? true
					: false);
			
			if (result == null)
				result = new ArrayList<Schedule>();

			result.add(tempSchedule);

			cursor.moveToNext();
		}

		cursor.close();	
		return result;
	}
	
	public static boolean deactivateSchedule(Context context,
			String campaignName) {
		boolean result = false;
		// A null or empty campaign returns false without touching the database.
		if (campaignName == null || campaignName.equalsIgnoreCase("")) {
			return result;
		}
		checkDbConnection(context);
		ContentValues vals = new ContentValues();
		// All rows of the campaign are marked inactive rather than deleted, so
		// getScheduleByCampaign still returns them; only -1 from update counts as failure.
		vals.put("isActive", 0);
		String WHEREARGS = "campaign=?";
		String[] selection = { campaignName };

		long isUpdated = database.update(
				"schedule", vals,
				WHEREARGS, selection);

		result = isUpdated != -1 ? true : false;

		return result;
	}

	/**
	 * Returns every row for the exact campaign name, active or not, or null for a blank name or no
	 * match.
	 */
	public static List<Schedule> getScheduleByCampaign(Context context, String campaignName) {
		List<Schedule> result = null;
		if (campaignName == null || campaignName.equalsIgnoreCase("")) {
			return result;
		}
		checkDbConnection(context);

		String WHEREARGS = "campaign=?";
		String[] selection = { campaignName };
		
		Cursor cursor = database.query(
				"schedule", scheduleColoumns,
				WHEREARGS, selection, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Schedule tempSchedule = new Schedule();

			tempSchedule.setCampaign(cursor.getString(cursor
					.getColumnIndex("campaign")));

			tempSchedule.setZoneId(cursor.getInt(cursor
					.getColumnIndex("zoneId")));

			tempSchedule.setAdType(cursor.getString(cursor
					.getColumnIndex("adType")));

			tempSchedule.setType(cursor.getString(cursor
					.getColumnIndex("type")));

			tempSchedule.setDay(cursor.getInt(cursor
					.getColumnIndex("day")));

			tempSchedule.setTime(cursor.getInt(cursor
					.getColumnIndex("time")));

			tempSchedule.setActive(cursor
					.getInt(cursor
							.getColumnIndex("isActive")) > 0 ? true
					: false);
			
			if (result == null)
				result = new ArrayList<Schedule>();

			result.add(tempSchedule);

			cursor.moveToNext();
		}

		cursor.close();	
		return result;
	}

	public static void initializeSchedule(Context context, List<Schedule> schedules) {
		// A null or empty list returns early, before any connection is opened.
		if(schedules == null || schedules.size() <=0 )
			return;
		
		checkDbConnection(context);
		
		HappAdSqliteOpenHelper.initializeSchedule(database, schedules);
		
		close();
	}

	public static void removeAllSchedules(Context context) {
		checkDbConnection(context);
		// The "1" where clause deletes all rows and makes delete return their count, which is only
		// logged.
		int deletedNo =  database.delete(
				"schedule", "1",null);
		Log.v("All Schedules deleted", ""+deletedNo);
	}
}
