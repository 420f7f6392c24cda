package com.syvavo.ads.model;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.db.HappAdRulesModel;
import com.syvavo.ads.db.HappAdSqliteOpenHelper;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.schedule.ScheduleList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *This class represents Rule data for specific Ads
 *that'll be used to schedule an Ad display request
 *after an occurrence of an event
 */
public class Rule implements Serializable{

	private static final long serialVersionUID = 1L;
	
	protected String campaign, adType, delayType, eventName, thresholdType;
	protected int zoneId, delayHour, delayDay;
	protected long thresholdValue;
	protected boolean isExecuted;

	public Rule(String campaign, int delayHour, int delayDay, String delayType,
			int zoneId, String adType, String thresholdType, long counterReqd,
			String eventName, boolean isExecuted) {
		setCampaign(campaign);
		setDelayHour(delayHour);
		setDelayDay(delayDay);
		setDelayType(delayType);
		setZoneId(zoneId);
		setAdType(adType);
		setThresholdType(thresholdType);
		setThresholdValue(counterReqd);
		setEventName(eventName);
		setExecuted(isExecuted);
	}
	
	/**
	 * Default Constructor
	 */
	public Rule(){		
	}

	public String getCampaign() {
		return campaign;
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public int getDelayHour() {
		return delayHour;
	}

	public void setDelayHour(int delay) {
		this.delayHour = delay;
	}
	
	public int getDelayDay() {
		return delayDay;
	}

	public void setDelayDay(int delayDay) {
		this.delayDay = delayDay;
	}

	public String getDelayType() {
		return delayType;
	}

	public void setDelayType(String delayType) {
		this.delayType = delayType;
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

	public String getThresholdType() {
		return thresholdType;
	}

	public void setThresholdType(String thresholdType) {
		this.thresholdType = thresholdType;
	}

	public long getThresholdValue() {
		return thresholdValue;
	}

	public void setThresholdValue(long thresholdValue) {
		this.thresholdValue = thresholdValue;
	}
	
	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public boolean isExecuted() {
		return isExecuted;
	}

	public void setExecuted(boolean isExecuted) {
		this.isExecuted = isExecuted;
	}

	/**
	 * Returns a list of campaign names for the targeted event
	 * @param context
	 * @param eventName
	 * @return {List<String>} of user specified campaign names
	 */
	public static List<String> getCampaignForEvent(Context context,
			String eventName) {
		return HappAdRulesModel.getCampaignByEvent(context, eventName);
	}

	/**
	 * Returns an {@link List} of Rules for a particular campaign
	 * @param context
	 * @param campaign
	 * @return {@link List} of Rule
	 */
	public static List<Rule> getRuleByCampaignName(Context context,
			String campaign) {
		return HappAdRulesModel.getRuleByCampaign(context, campaign);
	}

	/**
	 * Add the count of the events occurrence in BD and returns the list of rules whose target count is met
	 * @param context
	 * @param eventName
	 * @return {@link List} of Rule
	 */
	public static List<Rule> addCount(Context context, String eventName) {
		// Counting happens first, so thresholds are checked against the count that includes this
		// occurrence.
		int currentCount = Event.addCount(context, eventName);
		// This stays null when no campaign or rule is found. Once any rule is seen, it becomes a
		// list, which may be empty.
		List<Rule> rulesToReturn = null;
		try {
			List<String> campaignList = getCampaignForEvent(context, eventName);
			if (campaignList != null && campaignList.size() > 0) {
				for (String curCampaign : campaignList) {
					if (curCampaign != null
							&& !curCampaign.equalsIgnoreCase("")) {
						List<Rule> currentRules = getRuleByCampaignName(
								context, curCampaign);
						if (currentRules != null && currentRules.size() > 0) {
							for (Rule currentRule : currentRules) {
								if (currentRule != null) {
									String currentThresholdType = currentRule
											.getThresholdType();
									long currentThresholdValue = currentRule
											.getThresholdValue();
									if (rulesToReturn == null) {
										rulesToReturn = new ArrayList<Rule>();
									}
									// AFTER matches only when the count equals the threshold, so
									// it fires once. For example, a threshold of 5 fires on the
									// fifth occurrence only.
									if (currentThresholdType
											.equalsIgnoreCase(HappAdSqliteOpenHelper.THRESHOLD_TYPE.AFTER
													.name())) {
										// Check if this is the specific count that is reached
										if (currentCount == currentThresholdValue) {
											rulesToReturn.add(currentRule);
										}
									} else if (currentThresholdType
											.equalsIgnoreCase(HappAdSqliteOpenHelper.THRESHOLD_TYPE.EVERY
													.name()) && currentThresholdValue != 0) {
										// EVERY fires on multiples. A threshold of 3 fires at
										// counts 3, 6 and 9. A zero threshold never fires.
										Log.v("Every",currentCount%currentThresholdValue+"");
										// Check if this currents count is divisible by the user defined
										// threshold
										if ((currentCount % currentThresholdValue) == 0) {
											rulesToReturn.add(currentRule);
										}
									}
								}
							}
						}
					}
				}
				return rulesToReturn;
			}
		} catch (Exception e) {
			// Any failure, including a null threshold type, ends the scan and returns whatever was
			// collected.
			e.printStackTrace();
		}
		return rulesToReturn;
	}

	/**
	 * @param context
	 * @param rulesToInitialize
	 *            <List> of rules to initialize
	 */
	public static void initializeRules(Context context,
			List<Rule> rulesToInitialize) {
		HappAdRulesModel.initializeRules(context, rulesToInitialize);
	}

	public static boolean setAdExecuted(Context context, String campaign,
			int zoneId) {
		if (campaign != null && !campaign.equalsIgnoreCase("")) {
			List<Rule> ruleList = getRuleByCampaignName(context, campaign);
			if (ruleList != null && ruleList.size() > 0) {
				for (Rule rule : ruleList) {
					// Only the first rule with a matching zone is marked. The result reflects that
					// single update.
					if (rule != null && rule.getZoneId() == zoneId) {
						rule.setExecuted(true);
						return HappAdRulesModel.updateRule(context, rule);
					}
				}
			}
		}
		return false;
	}

	/**
	 * @param context
	 * @param rulesToUpdate
	 *            <List> of rules to be Updated
	 */
	public static void updateRules(Context context, List<Rule> rulesToUpdate) {
		// Old rules are read before any change. Those not matched by the new list are deleted at
		// the end.
		List<Rule> oldRules = HappAdRulesModel.getAllRules(context);

		// Update Operation
		if (rulesToUpdate != null && rulesToUpdate.size() > 0) {
			if (oldRules != null && oldRules.size() > 0) {
				for (Rule rule : rulesToUpdate) {
					String curCampaign = rule.getCampaign();
					if (rule != null && curCampaign != null
							&& !curCampaign.equalsIgnoreCase("")) {
						int ruleId = HappAdRulesModel.getRuleIdByCampaignName(
								context, curCampaign);
						if (ruleId != -1) {
							// Already present in the database
							HappAdRulesModel.updateRule(context, rule);
							// Remove from the List since this already exist
							for (int i = 0; i < oldRules.size(); i++) {
								// Matching is by campaign, ignoring case, so every stored rule of
								// an updated campaign is kept from deletion.
								Rule ruleToRemove = oldRules.get(i);
								if (ruleToRemove.getCampaign()
										.equalsIgnoreCase(curCampaign)) {									
									oldRules.remove(ruleToRemove); // remove the rule if there are more than one ads scheduled for same campaign and since we have updated the first match, removing the rest.
									// Stepping back after a removal keeps the next element from
									// being skipped.
									i--;
									Log.v("Rule",
											"Removed Rule on Update: "
													+ ruleToRemove.toString());
								}
							}
						} else {
							// Add New rule since it does not already exist
							HappAdRulesModel.insertRule(context, rule);
							Log.v("Rule",
									"No Matching rule that exists: "
											+ rule.toString());
						}
						// Existing event counts are applied to both inserted and updated rules.
						triggerRuleForPastEvent(context, rule);
					}
				}
			} else
			// Insert Operation
			{
				// No Rules already present, Safe to insert all new rules
				initializeRules(context, rulesToUpdate);
				// With no stored rules, all new rules are inserted in one batch.
				Log.v("Rule", "No Rules exists, insertings all new rules");
				// Trigger the add for all the past events if its satisfies the
				// threshold
				if (rulesToUpdate != null && rulesToUpdate.size() > 0) {
					for (Rule ruleToCheck : rulesToUpdate) {
						if (ruleToCheck != null) {
							triggerRuleForPastEvent(context, ruleToCheck);
						}
					}
				}
			}
		}
		// Delete Operation
		if (oldRules != null && oldRules.size() > 0) {
			// A null or empty update list leaves every stored rule here, so all of them are
			// removed.
			for (Rule ruleToRemove : oldRules) {
				if (ruleToRemove != null) {
					HappAdRulesModel.removeRule(context, ruleToRemove);
					Log.v("Rule", "Removed old rule: " + ruleToRemove.toString());
				}
			}
		}
	}

	/**
	 * Schedule ad for the past rules that have a fixed threshold
	 * @param context
	 * @param rule
	 */
	private static void triggerRuleForPastEvent(Context context,
			Rule rule) {
		if (rule != null) {
			String eventName = rule.getEventName(); // Event Name
			Event event = null;
			if (eventName != null && !eventName.equalsIgnoreCase("")) {
				event = Event.getEventByName(context, eventName); // Get the event related to the current rule
			}
			if (event != null) {
				int currentCount = event.getCount();
				String currentThresholdType = rule.getThresholdType();
				// The long threshold is cast to int for the checks below.
				int currentThresholdValue = (int) rule.getThresholdValue();
				boolean shouldScheduleRule = false;
				// AFTER uses >= here, unlike the exact match in addCount, because the stored count
				// may already be past the threshold.
				if (currentThresholdType
						.equalsIgnoreCase(HappAdSqliteOpenHelper.THRESHOLD_TYPE.AFTER
								.name())) {
					// Check if the threshold count has been reached
					if (event.getCount() >= currentThresholdValue) {
						shouldScheduleRule = true;
					}
				} else if (currentThresholdType
						.equalsIgnoreCase(HappAdSqliteOpenHelper.THRESHOLD_TYPE.EVERY
								.name()) && currentThresholdValue != 0) {
					// For EVERY the threshold must be non-zero. A zero threshold is not
					// scheduled here.
					Log.v("Every", currentCount % currentThresholdValue + "");
					// Check if this currents count is divisible by the user
					// defined threshold
					if ((event.getCount() % currentThresholdValue) == 0) {
						shouldScheduleRule = true;
					}
				}
				if (shouldScheduleRule) {
					Log.v("Rule Triggered for past event", rule.toString());
					// Past-event triggers are scheduled with an empty type and zero day, time and
					// delay values.
					ScheduleList scheduleListHolder = new ScheduleList(
							rule.getCampaign(), rule.getZoneId(),
							rule.getAdType(), "", 0, 0, 0);
					AdScheduler.scheduleOrDispatchAds(context, scheduleListHolder, false, false);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "Rule [campaign=" + campaign + ", delayHour=" + delayHour
				+ ", delayDay=" + delayDay + ", delayType=" + delayType
				+ ", zoneId=" + zoneId + ", adType=" + adType
				+ ", thresholdType=" + thresholdType + ", thresholdValue="
				+ thresholdValue + ", eventName=" + eventName + ", isExecuted="
				+ isExecuted + "]";
	}
}
