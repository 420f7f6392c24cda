/*
 * Defines and creates the SQLite schema for ad rules, events, schedules, expanded schedule entries
 * and time tracking, and offers static helpers that insert model objects into it. SQLiteOpenHelper
 * calls onCreate when the database file is first opened and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. The nested interfaces hold the table and column names shared by the
 * CREATE statements, the insert helpers and other classes in the package such as the time tracker
 * model. The insert helpers take an already open database from the caller, never open or close it,
 * and report failure through the -1 that SQLiteDatabase.insert returns.
 */
package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.schedule.ScheduleList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HappAdSqliteOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, but onUpgrade acts
     * only when the old version is 1, 2 or 3, so moving from 4 to a higher number leaves existing
     * tables as they are.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * All five tables live in this one file and share the single version number above, so an
     * upgrade rebuilds them together.
     */
    private static final String DATABASE_NAME = "happ_ads_master.db";

    /**
     * onUpgrade spells these names as literals, so after a rename a later upgrade would not drop
     * the renamed table, and its CREATE TABLE would then fail because the table already exists.
     */
    public interface Tables {
        public static final String RULES_TABLE = "rules";
        public static final String EVENT_TABLE = "event";
        public static final String SCHEDULE_TABLE = "schedule";
        public static final String SCHEDULE_LIST = "scheduleList";
        public static final String TIME_TRACKER = "timeTracking";
    }

    /**
     * KEY is UNIQUE NOT NULL in the schema, which lets HappAdTimeTrackerModel match at most one
     * row per key.
     */
    public interface TimeTrackerTableColumns {
        public static final String ID = "_id";
        public static final String KEY = "key";

        public static final String TRACK_COUNT = "trackCount";
        public static final String TRACK_TOTAL_TIME = "totalTime";
        public static final String TIME_LAST_START = "timeLastStart";
        public static final String THRESHOLD_TIME = "tresholdTime";
        public static final String TIME_LAST_SENT = "timeLastSent";

    }

    /**
     * CAMPAIGN, DELAY_TYPE and ZONE_ID are NOT NULL, so insertRule returns -1 when the rule gives
     * null for one of them; IS_EXECUTED is always written as 1 or 0.
     */
    public interface RulesTableColumns {
        public static final String ID = "_id";
        public static final String CAMPAIGN = "campaign";
        public static final String DELAY_HOUR = "delayHour";
        public static final String DELAY_DAY = "delayDay";
        public static final String DELAY_TYPE = "delayType";
        public static final String AD_TYPE = "adType";
        public static final String ZONE_ID = "zoneId";
        public static final String THRESHOLD_TYPE = "thresholdType";
        public static final String THRESHOLD_VALUE = "thresholdValue";
        public static final String EVENT = "event";
        public static final String IS_EXECUTED = "isExecuted";
    }

    /**
     * NAME is UNIQUE, so each non-null event name can have only one row.
     */
    public interface EventTableColumns {
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String COUNT = "count";
        public static final String TIME = "time";
    }

    /**
     * Every column except TIME_HOUR is NOT NULL, and TIME_TO_SHOW holds formatted text rather than
     * a number.
     */
    public interface ScheduleListTableColumns {
        public static final String ID = "_id";
        public static final String CAMPAIGN = "campaign";
        public static final String MEDIUM = "medium";
        public static final String ZONE_ID = "zoneId";
        public static final String AD_TYPE = "adType";
        public static final String TIME_HOUR = "hours";
        public static final String TIME_MIN = "mins";
        public static final String DAY = "day";
        public static final String RANDOM_OFFSET = "randomOffset";
        public static final String TIME_TO_SHOW = "timeToShow";
    }

    /**
     * TIME is the only data column here that may be null.
     */
    public interface ScheduleTableColumns {
        public static final String ID = "_id";
        public static final String CAMPAIGN = "campaign";
        public static final String ZONE_ID = "zoneId";
        public static final String AD_TYPE = "adType";
        public static final String SCHEDULE_TYPE = "type";
        public static final String DAY = "day";
        public static final String TIME = "time";
        public static final String IS_ACTIVE = "isActive";
    }

    public enum DELAY_TYPE {
        RELATIVE, ABSOLUTE
    }

    public enum ACTION_TYPE {
        ACTIVITY, NOTIFICATION
    }

    public enum THRESHOLD_TYPE {
        AFTER, EVERY
    }

    public enum SCHEDULE_TYPE {
        RECURRING, ONCE
    }

    /**
     * Nothing is opened here; the file is created or upgraded when a database is first requested
     * from the helper.
     */
    public HappAdSqliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the file does not yet exist, inside a transaction opened by
     * SQLiteOpenHelper; later schema changes reach existing installs only through onUpgrade.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps row ids from being reused after rows are deleted.
        db.execSQL("CREATE TABLE " + Tables.RULES_TABLE
                + " (" + RulesTableColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RulesTableColumns.CAMPAIGN + " TEXT NOT NULL, "
                + RulesTableColumns.DELAY_HOUR + " INTEGER, "
                + RulesTableColumns.DELAY_DAY + " INTEGER, "
                + RulesTableColumns.DELAY_TYPE + " TEXT NOT NULL, "
                + RulesTableColumns.AD_TYPE + " TEXT, "
                + RulesTableColumns.ZONE_ID + " INTEGER NOT NULL, "
                + RulesTableColumns.THRESHOLD_TYPE + " INTEGER, "
                + RulesTableColumns.THRESHOLD_VALUE + " INTEGER, "
                + RulesTableColumns.EVENT + " TEXT, "
                + RulesTableColumns.IS_EXECUTED + " INTEGER NOT NULL "
                + ")");

        // TIME holds epoch milliseconds, as written by insertEvent.
        db.execSQL("CREATE TABLE " + Tables.EVENT_TABLE
                + " (" + EventTableColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EventTableColumns.NAME + " TEXT UNIQUE, "
                + EventTableColumns.COUNT + " INTEGER, "
                + EventTableColumns.TIME + " INTEGER "
                + ")");

        db.execSQL("CREATE TABLE " + Tables.SCHEDULE_TABLE
                + " (" + ScheduleTableColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ScheduleTableColumns.CAMPAIGN + " TEXT NOT NULL, "
                + ScheduleTableColumns.ZONE_ID + " INTEGER NOT NULL, "
                + ScheduleTableColumns.AD_TYPE + " TEXT NOT NULL, "
                + ScheduleTableColumns.SCHEDULE_TYPE + " TEXT NOT NULL, "
                + ScheduleTableColumns.DAY + " INTEGER NOT NULL, "
                + ScheduleTableColumns.TIME + " INTEGER, "
                + ScheduleTableColumns.IS_ACTIVE + " INTEGER NOT NULL "
                + ")");

        db.execSQL("CREATE TABLE " + Tables.SCHEDULE_LIST
                + " (" + ScheduleListTableColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ScheduleListTableColumns.CAMPAIGN + " TEXT NOT NULL, "
                + ScheduleListTableColumns.MEDIUM + " TEXT NOT NULL, "
                + ScheduleListTableColumns.ZONE_ID + " INTEGER NOT NULL, "
                + ScheduleListTableColumns.AD_TYPE + " TEXT NOT NULL, "
                + ScheduleListTableColumns.TIME_HOUR + " INTEGER, "
                + ScheduleListTableColumns.TIME_MIN + " INTEGER NOT NULL, "
                + ScheduleListTableColumns.DAY + " INTEGER NOT NULL, "
                + ScheduleListTableColumns.RANDOM_OFFSET + " INTEGER NOT NULL, "
                + ScheduleListTableColumns.TIME_TO_SHOW + " TEXT NOT NULL "
                + ")");

        // Every column is NOT NULL, so a tracker insert fails when any value is missing.
        db.execSQL("CREATE TABLE " + Tables.TIME_TRACKER
                + " (" + TimeTrackerTableColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TimeTrackerTableColumns.KEY + " TEXT UNIQUE NOT NULL, "
                + TimeTrackerTableColumns.TRACK_COUNT + " INTEGER NOT NULL, "
                + TimeTrackerTableColumns.TRACK_TOTAL_TIME + " INTEGER NOT NULL, "
                + TimeTrackerTableColumns.TIME_LAST_START + " INTEGER NOT NULL, "
                + TimeTrackerTableColumns.THRESHOLD_TIME + " INTEGER NOT NULL, "
                + TimeTrackerTableColumns.TIME_LAST_SENT + " INTEGER NOT NULL "
                + ")");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Older schemas are discarded and rebuilt from scratch
        if(oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
            // IF EXISTS lets the same sequence run whatever tables the older version had.
            db.execSQL("drop table if exists rules;");
            db.execSQL("drop table if exists schedule;");
            db.execSQL("drop table if exists scheduleList;");
            db.execSQL("drop table if exists event;");
            db.execSQL("drop table if exists timeTracking;");
            // Recreating through onCreate keeps one definition of the schema; every stored rule,
            // event, schedule and tracker is lost.
            onCreate(db);
        }
    }

    /**
     * Inserts each rule in list order, but only the last insert decides the result: false for a
     * null or empty list or a failed last insert, true otherwise. For example, three rules where
     * only the second fails still return true.
     */
    public static boolean initializeRules(SQLiteDatabase database, List<Rule> rulesToInitialize) {
        long insertId = -1;
        if (null != rulesToInitialize && rulesToInitialize.size() > 0) {
            for (Rule tempRule : rulesToInitialize) {
                insertId = insertRule(database, tempRule);
            }
        }
        return (insertId == -1) ? false : true;
    }

    /**
     * Returns the new row id, or -1 for a null rule or a failed insert, without touching the
     * database for a null rule.
     */
    public static long insertRule(SQLiteDatabase database, Rule ruleToInsert) {
        long insertedIndex = -1;

        if (ruleToInsert != null) {
            ContentValues values = new ContentValues();
            values.put(RulesTableColumns.CAMPAIGN, ruleToInsert.getCampaign());
            values.put(RulesTableColumns.DELAY_HOUR, ruleToInsert.getDelayHour());
            values.put(RulesTableColumns.DELAY_DAY, ruleToInsert.getDelayDay());
            values.put(RulesTableColumns.DELAY_TYPE, ruleToInsert.getDelayType());
            values.put(RulesTableColumns.ZONE_ID, ruleToInsert.getZoneId());
            values.put(RulesTableColumns.AD_TYPE, ruleToInsert.getAdType());
            values.put(RulesTableColumns.THRESHOLD_TYPE, ruleToInsert.getThresholdType());
            values.put(RulesTableColumns.THRESHOLD_VALUE, ruleToInsert.getThresholdValue());
            values.put(RulesTableColumns.EVENT, ruleToInsert.getEventName());
            // Stored as 1 or 0 because SQLite has no boolean column type.
            values.put(RulesTableColumns.IS_EXECUTED, ruleToInsert.isExecuted() ? 1 : 0);
            insertedIndex = database.insert(Tables.RULES_TABLE, null, values);
        }

        return insertedIndex;
    }

    /**
     * Records a first occurrence with count 1 and the current epoch milliseconds. Because NAME is
     * UNIQUE, calling it again for a stored name inserts nothing and returns -1, leaving that
     * row's count and time as they were.
     */
    public static long insertEvent(SQLiteDatabase database, String eventName) {
        ContentValues values = new ContentValues();
        values.put(EventTableColumns.NAME, eventName);
        values.put(EventTableColumns.COUNT, 1);
        values.put(EventTableColumns.TIME, Calendar.getInstance().getTimeInMillis());
        long toReturn = database.insert(Tables.EVENT_TABLE, null, values);
        return toReturn;
    }

    /**
     * Follows initializeRules: success never changes, so only the last insert decides the result,
     * and a null or empty list returns false.
     */
    public static boolean initializeSchedule(SQLiteDatabase database, List<Schedule> schedulesToInitialize) {
        boolean success = true;
        long insertId = -1;
        if (null != schedulesToInitialize && schedulesToInitialize.size() > 0) {
            for (Schedule tempSchedule : schedulesToInitialize) {
                ContentValues values = new ContentValues();
                values.put(ScheduleTableColumns.CAMPAIGN, tempSchedule.getCampaign());
                values.put(ScheduleTableColumns.ZONE_ID, tempSchedule.getZoneId());
                values.put(ScheduleTableColumns.AD_TYPE, tempSchedule.getAdType());
                values.put(ScheduleTableColumns.SCHEDULE_TYPE, tempSchedule.getType());
                values.put(ScheduleTableColumns.DAY, tempSchedule.getDay());
                values.put(ScheduleTableColumns.TIME, tempSchedule.getTime());
                values.put(ScheduleTableColumns.IS_ACTIVE, tempSchedule.isActive() ? 1 : 0);
                insertId = database.insert(Tables.SCHEDULE_TABLE, null, values);
            }
        }
        return (insertId == -1) ? false : success;
    }

    /**
     * Returns the new row id, or -1 when the entry is null or the insert fails.
     */
    public static long insertScheduleList(SQLiteDatabase database, ScheduleList scheduleList) {
        long insertId = -1;
        if (null != scheduleList) {
            ContentValues values = new ContentValues();
            values.put(ScheduleListTableColumns.CAMPAIGN, scheduleList.getCampaign());
            values.put(ScheduleListTableColumns.MEDIUM, scheduleList.getMedium());
            values.put(ScheduleListTableColumns.ZONE_ID, scheduleList.getZoneId());
            values.put(ScheduleListTableColumns.AD_TYPE, scheduleList.getAdType());
            values.put(ScheduleListTableColumns.TIME_HOUR, scheduleList.getHours());
            values.put(ScheduleListTableColumns.TIME_MIN, scheduleList.getMins());
            values.put(ScheduleListTableColumns.DAY, scheduleList.getDate());
            values.put(ScheduleListTableColumns.RANDOM_OFFSET, scheduleList.getRandomOffset());
            // Written as day, month, four-digit year, then hour 00 to 23 and minute, so 9:05 in
            // the evening ends in 21:05. Locale.US keeps the digits ASCII, and the device's
            // default time zone applies.
            values.put(ScheduleListTableColumns.TIME_TO_SHOW,
                    new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(scheduleList.getTimeToShow().getTime()));
            insertId = database.insert(Tables.SCHEDULE_LIST, null, values);
        }
        return insertId;
    }

}
