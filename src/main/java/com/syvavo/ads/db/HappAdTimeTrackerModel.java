/*
 * Persists TimeTracker objects in the timeTracking table, one row per key.
 * insertOrRetrieveTrackerForKey first tries updateTracker and falls back to insertTracker when no
 * row matched, while getTrackerByKey rebuilds a tracker from its row. Each of the three database
 * methods calls checkDbConnection before using the shared static database and close when done, so
 * saving a new key opens and closes the database twice.
 */
package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.db.HappAdSqliteOpenHelper.Tables;
import com.syvavo.ads.db.HappAdSqliteOpenHelper.TimeTrackerTableColumns;
import com.syvavo.ads.tracking.model.TimeTracker;

public class HappAdTimeTrackerModel extends HappAdDBModel {
	
	protected HappAdTimeTrackerModel(Context c) {
		super(c);
	}
	
	/**
	 * Columns requested by getTrackerByKey; ID is fetched but never read.
	 */
	protected static String[] timeTrackerColoumns = { 
		TimeTrackerTableColumns.ID,
		TimeTrackerTableColumns.KEY,
		TimeTrackerTableColumns.TRACK_COUNT,
		TimeTrackerTableColumns.TRACK_TOTAL_TIME,
		TimeTrackerTableColumns.TIME_LAST_START,
		TimeTrackerTableColumns.THRESHOLD_TIME,
		TimeTrackerTableColumns.TIME_LAST_SENT,
	};
	
	// Updates the stored row for the tracker's key, otherwise inserts the tracker
	public static TimeTracker insertOrRetrieveTrackerForKey(Context c, TimeTracker timeTracker) {
		// The row is matched by key whatever the tracked total, so a stored tracker with no time
		// yet still gets its new start time. In every case the caller's object is returned
		// unchanged.
		if(!updateTracker(c, timeTracker)) {
			insertTracker(c, timeTracker);
		}
		
		return timeTracker;
	}
	
	/**
	 * Returns null when no row has the key, otherwise reads the first row, the only one since KEY
	 * is UNIQUE; the key is taken from the argument, not the column.
	 */
	public static TimeTracker getTrackerByKey(Context c, String key) {
		TimeTracker trackerToReturn = null;
		checkDbConnection(c);
		String whereClause = TimeTrackerTableColumns.KEY + " = ?";
		String [] whereArgs = { key };
		Cursor cursor = database.query(Tables.TIME_TRACKER, timeTrackerColoumns, whereClause, whereArgs, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			trackerToReturn = new TimeTracker(key);
			trackerToReturn.setNumTimesTracked(cursor.getInt(cursor.getColumnIndex(TimeTrackerTableColumns.TRACK_COUNT)));
			trackerToReturn.setTotalTimeTracked(cursor.getLong(cursor.getColumnIndex(TimeTrackerTableColumns.TRACK_TOTAL_TIME)));
			trackerToReturn.setTimeLastStarted(cursor.getLong(cursor.getColumnIndex(TimeTrackerTableColumns.TIME_LAST_START)));
			trackerToReturn.setTimeThreshold(cursor.getLong(cursor.getColumnIndex(TimeTrackerTableColumns.THRESHOLD_TIME)));
			trackerToReturn.setTimeLastSent(cursor.getLong(cursor.getColumnIndex(TimeTrackerTableColumns.TIME_LAST_SENT)));
		}
		if (null != cursor) {
			cursor.close();
		}
		close();
		return trackerToReturn;
	}
	
	/**
	 * Returns false for a null tracker or a failed insert, such as a key already present; the
	 * connection is opened and closed even for a null tracker.
	 */
	private static boolean insertTracker(Context c, TimeTracker trackerToInsert) {
		long insertId = -1;
		checkDbConnection(c);
		if (null != trackerToInsert) {
			ContentValues values = new ContentValues();
			values.put(TimeTrackerTableColumns.KEY, trackerToInsert.getKey());
			values.put(TimeTrackerTableColumns.TRACK_COUNT, trackerToInsert.getNumTimesTracked());
			values.put(TimeTrackerTableColumns.TRACK_TOTAL_TIME, trackerToInsert.getTotalTimeTracked());
			values.put(TimeTrackerTableColumns.TIME_LAST_START, trackerToInsert.getTimeLastStarted());
			values.put(TimeTrackerTableColumns.THRESHOLD_TIME, trackerToInsert.getTimeThreshold());
			values.put(TimeTrackerTableColumns.TIME_LAST_SENT, trackerToInsert.getTimeLastSent());
			insertId = database.insert(Tables.TIME_TRACKER, null, values);
		}
		close();
		return (insertId == -1) ? false : true;
	}
	
	/**
	 * Overwrites every column of the matching row, KEY included with the same value. Since KEY is
	 * UNIQUE, update touches 0 or 1 rows: 1 gives true, while 0 means nothing is stored and gives
	 * false, which sends insertOrRetrieveTrackerForKey on to insertTracker.
	 */
	public static boolean updateTracker(Context c, TimeTracker trackerToUpdate) {
		boolean success = true;
		checkDbConnection(c);
		ContentValues values = new ContentValues();
		values.put(TimeTrackerTableColumns.KEY, trackerToUpdate.getKey());
		values.put(TimeTrackerTableColumns.TRACK_COUNT, trackerToUpdate.getNumTimesTracked());
		values.put(TimeTrackerTableColumns.TRACK_TOTAL_TIME, trackerToUpdate.getTotalTimeTracked());
		values.put(TimeTrackerTableColumns.TIME_LAST_START, trackerToUpdate.getTimeLastStarted());
		values.put(TimeTrackerTableColumns.THRESHOLD_TIME, trackerToUpdate.getTimeThreshold());
		values.put(TimeTrackerTableColumns.TIME_LAST_SENT, trackerToUpdate.getTimeLastSent());
		
		String whereClause = TimeTrackerTableColumns.KEY + " = ?";
		String [] whereArgs = { trackerToUpdate.getKey() };
		
		// No separator is added, so a total of 1500 logs "Update tracker1500".
		Log.d("Time Tracker DB", "Update tracker" + trackerToUpdate.getTotalTimeTracked());
		
		int rowsUpdated = database.update(Tables.TIME_TRACKER, values, whereClause, whereArgs);
		close();
		return rowsUpdated == 1 ? success : false;
	}
}
