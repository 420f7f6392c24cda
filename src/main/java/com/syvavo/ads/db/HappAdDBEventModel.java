/*
 * Reads and writes rows of the "event" table, each holding a name, a count and a last-occurrence
 * time. Each method gets the shared handle through checkDbConnection, does one insert, delete,
 * update or scan, then calls close, which leaves the handle open. Delete and update match the name
 * exactly in SQL, while lookup matches it case-insensitively in Java.
 */
package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvavo.ads.model.Event;

public class HappAdDBEventModel extends HappAdDBModel {

	protected static String[] eventColoumns = { "_id",
			"name",
			"count",
			"time" };

	protected HappAdDBEventModel(Context context) {
		super(context);
	}

	public static boolean insertEvent(Context context, String eventToInsert) {
		checkDbConnection(context);
		long insertedIndex = HappAdSqliteOpenHelper.insertEvent(database, eventToInsert);
		close();

		return insertedIndex == -1 ? false : true;
	}

	public static int removeEvent(Context context, Event eventToDelete) {
		int deletedRows = -1;
		checkDbConnection(context);
		// String concatenation turns a null event name into the text "null" instead of throwing.
		String[] whereArgs = { "" + eventToDelete.getEventName() };
		deletedRows = database
				.delete("event",
						"name=?",
						whereArgs);
		close();
		return deletedRows;
	}

	public static int updateEventCount(Context context, Event event) {
		int update = -1;
		checkDbConnection(context);
		ContentValues values = new ContentValues();
		values.put("count", event.getCount());
		values.put("time",
				event.getTimeLastOccurred());
		String[] whereArgs = { "" + event.getEventName() };
		long isUpdated;
		isUpdated = database.update("event", values,
				"name=?", whereArgs);
		close();
		if (isUpdated != -1) {
			// The result is the event's own count, not the number of rows changed; an event with
			// count 5 returns 5.
			update = event.getCount();
		}
		close();
		return update;
	}

	/**
	 * Method to get event from db
	 * 
	 * @param context
	 * @param eventToRetrieve
	 * @return the retrieved event, null if the event was not found.
	 */
	public static Event getEventByName(Context context, String eventToRetrieve) {
		Event eventToReturn = null;
		checkDbConnection(context);
		// The whole table is read and filtered in Java so the name comparison can ignore case; the
		// first matching row wins, and an empty table or no match returns null.
		Cursor cursor = database.query("event",
				eventColoumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String nameOfEvent = cursor.getString(cursor
					.getColumnIndex("name"));
			if (nameOfEvent.equalsIgnoreCase(eventToRetrieve)) {
				eventToReturn = new Event();
				// The returned name is the caller's spelling, not the one stored in the row.
				eventToReturn.setEventName(eventToRetrieve);
				int count = cursor
						.getInt(cursor
								.getColumnIndex("count"));
				eventToReturn.setCount(count);
				long time = cursor
						.getLong(cursor
								.getColumnIndex("time"));
				eventToReturn.setTimeLastOccurred(time);
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return eventToReturn;
	}

}
