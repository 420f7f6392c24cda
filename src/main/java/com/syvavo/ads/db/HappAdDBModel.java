/*
 * Keeps one SQLite helper and one database handle in static fields shared by every subclass.
 * checkDbConnection calls open only when the handle is null or closed, open builds the helper
 * lazily, and close does nothing, so the handle stays open across calls.
 */
package com.syvavo.ads.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class HappAdDBModel {
	protected static HappAdSqliteOpenHelper dbHelper;

	protected static SQLiteDatabase database;

	/**
	 * Constructor that initializes the database helper
	 * 
	 * @param context
	 */
	protected HappAdDBModel(Context context) {
		initializeModel(context);
	}

	public static synchronized void initializeModel(Context context) {
		if (dbHelper == null) {
			dbHelper = new HappAdSqliteOpenHelper(context);
		}
	}

	protected static synchronized void open(Context context) {
		try {
			if (database == null) {
				initializeModel(context);
			}
			database = dbHelper.getWritableDatabase();

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	protected static synchronized void close() {
		// the shared connection is kept open
	}

	protected static synchronized void checkDbConnection(Context context) {
		if ((database == null) || (!database.isOpen()))
			open(context);
	}
}
