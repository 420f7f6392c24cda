/*
 * Stores campaign rules in the "rules" table and turns rows back into Rule objects. Every method
 * gets the shared handle through checkDbConnection, and reads fetch the whole table, then filter
 * in Java, matching campaign or event names case-insensitively. Writes and deletes instead match
 * the campaign column exactly in SQL. Lookups return null rather than an empty list when nothing
 * matches, so callers must check for null.
 */
package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.model.Rule;

import java.util.ArrayList;
import java.util.List;

public class HappAdRulesModel extends HappAdDBModel {

	/**
	 * Columns fetched by every rules query; values are read by column name, so their order here
	 * does not matter.
	 */
	protected static String[] rulesColoumns = { "_id",
			"campaign",
			"delayHour",
			"delayDay",
			"delayType",
			"zoneId",
			"adType",
			"thresholdType",
			"thresholdValue",
			"event",
			"isExecuted" };

	protected HappAdRulesModel(Context context) {
		super(context);
	}

	public static boolean insertRule(Context context, Rule rule) {
		checkDbConnection(context);
		long insertedIndex = HappAdSqliteOpenHelper.insertRule(database, rule);
		close();

		// Only -1 from the helper counts as a failed insert.
		return insertedIndex == -1 ? false : true;

	}
	
	/**
	 * Method for retrieving the rules for a particular campaign.
	 * @param context
	 * @param campaignName
	 * @return list of rules for that campaign, if no campaign exist in db the method return null.
	 */
	public static List<Rule> getRuleByCampaign(Context context,String campaignName) {
		List<Rule> toReturn = null;
		checkDbConnection(context);
		Cursor cursor = database.query("rules",
				rulesColoumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String campaignInDB = cursor.getString(cursor
					.getColumnIndex("campaign"));
			// Each matching row becomes its own Rule, so a campaign with three rules yields a list
			// of three.
			if(campaignInDB.equalsIgnoreCase(campaignName)) {
				Rule tempRule = new Rule();

				tempRule.setCampaign(cursor.getString(cursor
						.getColumnIndex("campaign")));
				tempRule.setDelayHour(cursor.getInt(cursor
						.getColumnIndex("delayHour")));
				tempRule.setDelayDay(cursor.getInt(cursor
						.getColumnIndex("delayDay")));
				tempRule.setDelayType(cursor.getString(cursor
						.getColumnIndex("delayType")));
				tempRule.setZoneId(cursor.getInt(cursor
						.getColumnIndex("zoneId")));
				tempRule.setAdType(cursor.getString(cursor
						.getColumnIndex("adType")));
				tempRule.setThresholdType(cursor.getString(cursor
						.getColumnIndex("thresholdType")));
				tempRule.setThresholdValue(cursor.getLong(cursor
						.getColumnIndex("thresholdValue")));
				tempRule.setEventName(cursor.getString(cursor
						.getColumnIndex("event")));
				// isExecuted is stored as an integer; any positive value reads as true, matching
				// the 1 or 0 that updateRule writes.
				tempRule.setExecuted(cursor.getInt(cursor
						.getColumnIndex("isExecuted")) >0
						);
				
				// The list is created on the first match, which is why no match gives null.
				if (toReturn == null) {
					toReturn = new ArrayList<Rule>();
				}
				toReturn.add(tempRule);
			}
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return toReturn;
	}
	
	/**
	 * Collects the campaign of every rule whose event matches eventName ignoring case; rows with a
	 * null or empty campaign are skipped and repeated campaigns are kept, so two rules for one
	 * campaign list it twice.
	 */
	public static List<String> getCampaignByEvent(Context context,String eventName) {
		List<String> toReturn = null;
		checkDbConnection(context);
		
		Cursor cursor = database.query("rules",
				rulesColoumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String eventInDB = cursor.getString(cursor
					.getColumnIndex("event"));
			if(eventInDB.equalsIgnoreCase(eventName)) {
				String campaign = cursor.getString(cursor
						.getColumnIndex("campaign"));
				if (campaign != null && !campaign.equalsIgnoreCase(""))
				{
					if (toReturn == null) {
						toReturn = new ArrayList<String>();
					}
					toReturn.add(campaign);
				}
				
			}
			cursor.moveToNext();
		}
		cursor.close();
		close();
		
		return toReturn;
	}
	
	/**
	 * Returns the _id of the first row whose campaign matches ignoring case, or -1 if none does.
	 */
	public static int getRuleIdByCampaignName(Context context,String campaign) {
		int toReturn = -1;
		checkDbConnection(context);
		
		Cursor cursor = database.query("rules",
				rulesColoumns, null, null, null, null, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			String campaignInDB = cursor.getString(cursor
					.getColumnIndex("campaign"));
			if(campaignInDB.equalsIgnoreCase(campaign)) {
				toReturn = cursor.getInt(cursor
						.getColumnIndex("_id"));
				
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		close();
		
		return toReturn;
		
	}

	/**
	 * Hands the whole list to the helper for a bulk write; because the method is static
	 * synchronized, concurrent calls to it run one at a time.
	 */
	public static synchronized void initializeRules(Context context,
			List<Rule> rulesToInitialize) {
		checkDbConnection(context);
		HappAdSqliteOpenHelper.initializeRules(database, rulesToInitialize);
		close();
	}

	/**
	 * Overwrites every column except _id on all rows whose campaign equals the rule's campaign
	 * exactly, so the campaign itself cannot be renamed here.
	 */
	public static boolean updateRule(Context context, Rule rule) {
		checkDbConnection(context);
		boolean isUpdated = false;
		ContentValues values = new ContentValues();
		values.put("campaign",
				rule.getCampaign());
		values.put("zoneId",
				rule.getZoneId());
		values.put("adType",
				rule.getAdType());
		values.put("delayDay",
				rule.getDelayDay());
		values.put("delayHour",
				rule.getDelayHour());
		values.put("delayType",
				rule.getDelayType());
		values.put("event",
				rule.getEventName());
		values.put("isExecuted",
				rule.isExecuted() ? 1 : 0);
		values.put("thresholdType",
				rule.getThresholdType());
		values.put("thresholdValue",
				rule.getThresholdValue());

		String[] whereArgs = { rule.getCampaign() };

		long isUpdated_number = database.update(
				"rules", values,
				"campaign=?", whereArgs);

		Log.v("Updated Rule", "No: " + isUpdated_number + rule.toString());

		// Only -1 counts as failure; a count of 0, when no row has that campaign, still returns
		// true.
		isUpdated = isUpdated_number == -1 ? false : true;

		close();
		return isUpdated;
	}

	/**
	 * Builds a Rule for every row in table order, returning null for an empty table.
	 */
	public static List<Rule> getAllRules(Context context) {
		List<Rule> allRules = null;
		checkDbConnection(context);
		Cursor cursor = database.query("rules",
				rulesColoumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Rule tempRule = new Rule();

			tempRule.setCampaign(cursor.getString(cursor
					.getColumnIndex("campaign")));
			tempRule.setDelayHour(cursor.getInt(cursor
					.getColumnIndex("delayHour")));
			tempRule.setDelayDay(cursor.getInt(cursor
					.getColumnIndex("delayDay")));
			tempRule.setDelayType(cursor.getString(cursor
					.getColumnIndex("delayType")));
			tempRule.setZoneId(cursor.getInt(cursor
					.getColumnIndex("zoneId")));
			tempRule.setAdType(cursor.getString(cursor
					.getColumnIndex("adType")));
			tempRule.setThresholdType(cursor.getString(cursor
					.getColumnIndex("thresholdType")));
			tempRule.setThresholdValue(cursor.getLong(cursor
					.getColumnIndex("thresholdValue")));
			tempRule.setEventName(cursor.getString(cursor
					.getColumnIndex("event")));
			tempRule.setExecuted(cursor.getInt(
					cursor.getColumnIndex("isExecuted")) > 0 ? true
					: false);

			if (allRules == null) {
				allRules = new ArrayList<Rule>();
			}
			allRules.add(tempRule);
			cursor.moveToNext();
		}

		cursor.close();
		close();
		return allRules;
	}

	public static void removeRule(Context context, Rule ruleToRemove) {
		if(ruleToRemove != null)
		{
			String campaignName = ruleToRemove.getCampaign();
			
			// A null rule or a null or empty campaign makes this a silent no-op; otherwise every
			// row with exactly that campaign is deleted and the count is logged.
			if(campaignName!= null && !campaignName.equalsIgnoreCase(""))
			{
				checkDbConnection(context);
				String whereClause = "campaign=?";
				String[] whereArgs = new String[] {campaignName};
				int isRemoved;
				isRemoved = database.delete(
						"rules", whereClause, whereArgs);                                          
				close();
				Log.v("Removed Rule",""+isRemoved);
			}
		}
	}
}
