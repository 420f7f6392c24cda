/*
 * Manages the "scheduleList" table, whose rows are delivery slots with medium, hour, minute, day,
 * random offset and display time for a campaign and zone. Inserts go through the helper and return
 * its row id, which removeScheduleFromList later uses to delete one row. Reads map each row into a
 * ScheduleList, returning null rather than an empty list when no rows are found.
 */
package com.syvavo.ads.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.schedule.ScheduleList;

import java.util.ArrayList;
import java.util.List;

public class HappAdScheduleListModel extends HappAdDBModel {

	/**
	 * Columns read by both queries; the "day" column is stored on the object through setDate.
	 */
	protected static String[] scheduleListColoumns = { "_id",
			"campaign",
			"medium",
			"zoneId",
			"adType",
			"hours",
			"mins",
			"day",
			"randomOffset",
			"timeToShow" };

	protected HappAdScheduleListModel(Context context) {
		super(context);
	}

	public synchronized static long insertScheduleToList(Context context, ScheduleList scheduleToInsert) {
		checkDbConnection(context);
		long id = HappAdSqliteOpenHelper.insertScheduleList(database, scheduleToInsert);
		close();
	
		return id;
	}

	public synchronized static boolean removeScheduleFromList(Context context, ScheduleList scheduleToRemove) {
		checkDbConnection(context);
		String whereClause = "_id = ?";
		// Matches a single row by its _id, so the ScheduleList must carry the id from insert or
		// from a query; the result is true only when a row was deleted.
		String[] whereArgs = new String[] {Long.toString(scheduleToRemove.getId())};
		int result = database.delete(
				"scheduleList", whereClause, whereArgs);
		return (result > 0);
	}
	
	/**
	 * Method to get all the schedules for a campaign and zone
	 * @param context
	 * @param campaignName
	 * @param zoneID
	 * @return List<ScheduleList> > all the ads in lists from delivery schedule are returned 
	 */
	public static List<ScheduleList> getScheduleByCampaign(Context context, String campaignName, int zoneID)
	{
		 List<ScheduleList> scheduledAds = null;
		checkDbConnection(context);
		// Unlike the rules lookups, campaign and zone are filtered in SQL, so the campaign must
		// match exactly, including case; the zone is bound as text, e.g. zone 7 as "7".
		String selection = "campaign = ?"
				+ " AND " + "zoneId = ?";
		String[] selectionArgs = new String[] { campaignName, Integer.toString(zoneID) };
		Cursor cursor = database.query("scheduleList",
				scheduleListColoumns, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ScheduleList tempSchedule = new ScheduleList();
			
			// _id is copied so the returned slot can later be passed to removeScheduleFromList.
			tempSchedule.setId(cursor.getInt(cursor
					.getColumnIndex("_id")));

			tempSchedule.setCampaign(cursor.getString(cursor
					.getColumnIndex("campaign")));

			tempSchedule.setMedium(cursor.getString(cursor
					.getColumnIndex("medium")));

			tempSchedule.setZoneId(cursor.getInt(cursor
					.getColumnIndex("zoneId")));

			tempSchedule.setAdType(cursor.getString(cursor
					.getColumnIndex("adType")));

			tempSchedule.setDate(cursor.getInt(cursor
					.getColumnIndex("day")));

			tempSchedule.setHours(cursor.getInt(cursor
					.getColumnIndex("hours")));

			tempSchedule.setMins(cursor.getInt(cursor
					.getColumnIndex("mins")));

			tempSchedule.setRandomOffset(cursor.getInt(cursor
					.getColumnIndex("randomOffset")));
			
			tempSchedule.setTimeToShow(cursor.getString(cursor
					.getColumnIndex("timeToShow")));
			
			// Created lazily on the first row, so a campaign and zone with no slots return null.
			if(scheduledAds == null)
				scheduledAds = new ArrayList<ScheduleList>();
			
			scheduledAds.add(tempSchedule);
			
			cursor.moveToNext();
		}

		cursor.close();

		return scheduledAds;
	}

	/**
	 * Returns every slot in the table, or null when it is empty.
	 */
	public static List<ScheduleList> getAllSchedulesInList(Context context) {
		List<ScheduleList> result = null;
		checkDbConnection(context);
		Cursor cursor = database.query(
				"scheduleList", scheduleListColoumns,
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ScheduleList tempSchedule = new ScheduleList();
			
			tempSchedule.setId(cursor.getInt(cursor
					.getColumnIndex("_id")));

			tempSchedule.setCampaign(cursor.getString(cursor
					.getColumnIndex("campaign")));

			tempSchedule.setZoneId(cursor.getInt(cursor
					.getColumnIndex("zoneId")));

			tempSchedule.setMedium(cursor.getString(cursor
					.getColumnIndex("medium")));

			tempSchedule.setAdType(cursor.getString(cursor
					.getColumnIndex("adType")));

			tempSchedule.setDate(cursor.getInt(cursor
					.getColumnIndex("day")));

			tempSchedule.setHours(cursor.getInt(cursor
					.getColumnIndex("hours")));

			tempSchedule.setMins(cursor.getInt(cursor
					.getColumnIndex("mins")));

			tempSchedule.setRandomOffset(cursor.getInt(cursor
					.getColumnIndex("randomOffset")));
			
			tempSchedule.setTimeToShow(cursor.getString(cursor
					.getColumnIndex("timeToShow")));
			
			if(result == null)
				result = new ArrayList<ScheduleList>();
			
			result.add(tempSchedule);
			
			cursor.moveToNext();
		}

		cursor.close();
		return result;
	}

	public static void removeAllSchedules(Context context) {
		checkDbConnection(context);
		// A where clause of "1" deletes every row while still making delete report how many were
		// removed; the count is only logged.
		int deletedNo =  database.delete(
				"scheduleList", "1",null);
		close();	
		
		Log.v("All Schedules List deleted", ""+deletedNo);
	}


}
