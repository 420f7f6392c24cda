package com.syvavo.ads.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.db.HappAdScheduleModel;
import com.syvavo.ads.db.HappAdSqliteOpenHelper;
import com.syvavo.ads.model.Event;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.util.CommonUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Main class to handle the scheduling and timestamp adjustment to decide for next scheduled ad.
 * It takes one scheduleList object as its input and decides if the ad has to be dispatched or
 * a ScheduleList object should be created.
 * 
 * Cases:
 * 
 * 1.) scheduleList object has no date, hours, mins or medium set and is neither scheduled nor
 * weekly. Ad being handled is a rule. In this case, we map the rule's delay to the current time.
 * 
 * 2.) a ScheduleList for the campaign and zone is found in the DB.
 *  i.)		if the current time is later than its time, the ad is dispatched and, for a
 *  		recurring schedule, the next occurrence is stored and scheduled
 *  ii.)	if earlier, the alarm is scheduled for the stored time
 * 
 * 3.) no ScheduleList is found in the DB. A new one is stored and its alarm is scheduled.
 * 
 * @see com.syvavo.ads.schedule.ScheduleList
 * 
 */
public class AdScheduler {

	/**
	 * These are durations in milliseconds held as float, so divisions by them are floating point
	 * until cast or rounded.
	 */
	private static final float timeInHour = 3600000;
	private static final float timeInDay = 86400000;
	private static final float timeInMin = 60000;

	/**
	 * Main function to handle the scheduling and possible ad show. It takes one scheduleList object
	 * containing all the ad parameters.
	 * 
	 * @param context
	 * @param scheduleList
	 * @param isWeeklyAd
	 * @param isScheduled - This parameter is useful when rescheduling is done.
	 */
	public static synchronized void scheduleOrDispatchAds(Context context, ScheduleList scheduleList, boolean isWeeklyAd, boolean isScheduled) {

		// Any exception is only logged. Steps already done, such as dispatch, removal or insert,
		// stay done.
		try {

			Calendar cal = Calendar.getInstance(Locale.US);
			Calendar calFinal = Calendar.getInstance(Locale.US);

			String medium = scheduleList.getMedium();

			Schedule relevantSchedule = null;
			
			// Only a bare request takes the rule path: not rescheduling, not weekly, with no date,
			// hour, minute or medium. A zero in any field counts as unset.
			if (!isScheduled && scheduleList.getDate() <= 0 && scheduleList.getHours() <= 0 && scheduleList.getMins() <= 0 && (medium == null || medium.equalsIgnoreCase("")) && !isWeeklyAd) {
				// This would happen from event rules and not from scheduling.
				List<Rule> ruleArr = Rule.getRuleByCampaignName(context, scheduleList.getCampaign());
				if (ruleArr != null && ruleArr.size() > 0) {
					for (Rule rule : ruleArr) {
						if (rule != null && rule.getZoneId() == scheduleList.getZoneId()) {

							int delayDay = rule.getDelayDay();
							int delayHour = rule.getDelayHour();

							if (rule.getDelayType().equalsIgnoreCase(HappAdSqliteOpenHelper.DELAY_TYPE.ABSOLUTE.name())) {
								// If delay hour is negative in case of absolute - reset it to 0
								if (delayHour < 0) {
									delayHour = 0;
								}
							}

							// A null event makes this dereference throw, and the outer catch then
							// ends the call.
							long timeFirstStart = Event.getEventByName(context, rule.getEventName()).getTimeLastOccurred();
							long timeNowMills = cal.getTimeInMillis();
							long timeDiff = timeNowMills - timeFirstStart;

							// Time since the event last occurred is subtracted from the delay. If
							// the days or the remainder are already used up, the call returns
							// without storing or scheduling. A zero or negative difference leaves
							// the delay as is.
							if (timeDiff > 0) {
								int deltaTimeDays = (int) (timeDiff / (timeInDay));
								// This holds the millisecond remainder within a day, and the next
								// line turns it into minutes. For example, 93,600,000 ms gives 1
								// day and 120 minutes.
								int deltaTimeHours = (int) (timeDiff % (timeInDay));
								int deltaTimeMins = (int) (deltaTimeHours / (timeInMin));
								boolean stopProcessing = false;

								if (deltaTimeDays <= delayDay) {
									delayDay -= deltaTimeDays;
								} else {
									Log.v("Day passed", delayDay + "");
									stopProcessing = true;
								}

								if (deltaTimeMins <= delayHour) {
									delayHour -= deltaTimeMins;
								} else {
									Log.v("Hour passed", delayHour + "");
									stopProcessing = true;
								}

								if (stopProcessing) {
									return;
								}
							}

							// Minutes left over after taking out the whole hours
							int delayMins = delayHour % 60;

							// Calculate the extra hours
							delayHour = delayHour / 60;

							// The split above turns 150 into 2 hours and 30 minutes. The remaining
							// whole days are added to today's date first.
							calFinal.add(Calendar.DATE, delayDay);

							// ABSOLUTE sets a wall-clock time on the target day. RELATIVE adds to
							// now and zeroes the random offset so the alarm keeps the exact delay.
							// Any other type keeps only the day shift.
							if(rule.getDelayType().equalsIgnoreCase(HappAdSqliteOpenHelper.DELAY_TYPE.ABSOLUTE.name())) {
								calFinal.set(Calendar.HOUR_OF_DAY, delayHour);
								calFinal.set(Calendar.MINUTE, delayMins);
							}else if (rule.getDelayType().equalsIgnoreCase(HappAdSqliteOpenHelper.DELAY_TYPE.RELATIVE.name())) {
								calFinal.add(Calendar.HOUR_OF_DAY, delayHour);
								calFinal.add(Calendar.MINUTE, delayMins);
								scheduleList.setRandomOffset(0);
							}

							// Only day of month, hour and minute are copied. The values are in
							// range, so the overflowing setters do not carry.
							scheduleList.setDate(calFinal.get(Calendar.DATE));
							scheduleList.setHours(calFinal.get(Calendar.HOUR_OF_DAY));
							scheduleList.setMins(calFinal.get(Calendar.MINUTE));

							// Medium comes from rule
							medium = getMediumFromRule(rule);
							scheduleList.setMedium(medium);
							// Only the first rule for this zone is used.
							break;
						}
					}
				}
			}

			List<ScheduleList> scheduleListArr = ScheduleList.getScheduleByCampaign(context, scheduleList.getCampaign(), scheduleList.getZoneId());

			// A stored schedule exists - restore it from DB
			if (scheduleListArr != null && scheduleListArr.size() > 0) {
				ScheduleList restoredSchedule = scheduleListArr.get(0);
				if (restoredSchedule != null) {
					Log.v("Restored Schedule", restoredSchedule.toString());
					Calendar dateNow = Calendar.getInstance(Locale.US);
					Log.v("Date", dateNow.toString() + " " + dateNow.after(restoredSchedule.getTimeToShow()));
					// after() is strict, so a stored time equal to now takes the else branch and
					// is re-armed with zero delay. The passed entry is dispatched and removed
					// before any next occurrence is inserted.
					if (dateNow.after(restoredSchedule.getTimeToShow())) {

						// Dispatch the ad
						dispatchAd(context, restoredSchedule);
						
						Log.v("Schedule Passed", restoredSchedule.toString());

						// Remove the current schedule from active schedules
						ScheduleList.removeSchedule(context, restoredSchedule);

						Log.v("Schedule removed", restoredSchedule.toString());

						// Now get the next schedule and save it
						List<Schedule> scheduleArr = HappAdScheduleModel.getScheduleByCampaign(context,scheduleList.getCampaign());
						if (scheduleArr != null && scheduleArr.size() > 0) {
							for (Schedule scheduleTemp : scheduleArr) {
								if (scheduleTemp.getZoneId() == scheduleList.getZoneId()) {
									scheduleList = restoredSchedule;
									relevantSchedule = scheduleTemp;
									isWeeklyAd  = true;
									break;
								}
							}
						}

						// We have a schedule to store. Lets figure out the time and then store
						if (isWeeklyAd && relevantSchedule != null) {

							restoredSchedule = scheduleList;

							// This is the stored Calendar itself, so add() moves the entry's own
							// time. The next occurrence counts from that time, not from now, so
							// after a long gap it can still lie in the past.
							Calendar timeForNextAlarmSchedule = restoredSchedule.getTimeToShow();

							if (relevantSchedule.getType().equalsIgnoreCase("daily")) {
								timeForNextAlarmSchedule.add(Calendar.DAY_OF_MONTH, 1);
							} else {

								// We have a weekly ad - move it to the next display day
								int dayForNextDisplay = relevantSchedule.getDay() - Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK);

								if (dayForNextDisplay <= 0) {
									dayForNextDisplay = 7;
								}
								timeForNextAlarmSchedule.add(Calendar.DAY_OF_MONTH, dayForNextDisplay);
							}

							restoredSchedule.setTimeToShow(timeForNextAlarmSchedule);

							Log.v("Scheduling next schedule", restoredSchedule.toString());

							restoredSchedule.setId(ScheduleList.insertSchedule(context, restoredSchedule));

							scheduleAd(context, restoredSchedule, isWeeklyAd);
						}
					}
					// Scheduled ad
					else {
						// The stored time is still ahead, so the existing entry is re-armed
						// unchanged and nothing is inserted.
						Log.v("Scheduled for future restore", scheduleList.getId() + "");
						scheduleAd(context, restoredSchedule, isWeeklyAd);
					}
				}
			}
			// We don't have the schedule in our db. Make a new one
			else {
				insertAndScheduleAlarm(context, scheduleList, calFinal, medium, isWeeklyAd);
			}
		} catch (Exception ex) {
			Log.e("Something went wrong", "Oops");
		}
	}

	/**
	 * Insert the new scheduleList object into DB and schedule the alarm 
	 * 
	 * @param context
	 * @param scheduleList
	 * @param calFinal
	 * @param medium
	 * @param isWeeklyAd
	 */
	private synchronized static void insertAndScheduleAlarm(Context context, ScheduleList scheduleList, Calendar calFinal, String medium, boolean isWeeklyAd) {

		// Set the medium if one was given
		if (medium != null && !medium.equalsIgnoreCase("")) {
			scheduleList.setMedium(medium);
		}

		// A zero hour or minute keeps the current value, so hours 0 and mins 30 at 14:10 give
		// 14:30. Seconds stay as now.
		Calendar timeToShow = Calendar.getInstance();
		if (scheduleList.getHours() > 0) {
			timeToShow.set(Calendar.HOUR_OF_DAY, scheduleList.getHours());
			timeToShow.set(Calendar.MINUTE, 0);
		}

		if (scheduleList.getMins() > 0) {
			timeToShow.set(Calendar.MINUTE, scheduleList.getMins());
		}

		int dateOffset = 0;

		Calendar timeNow = Calendar.getInstance();
		// For weekly schedules, getDate() is compared as a weekday. An earlier day, or the same
		// day with the time passed, moves a week on: date 2 on day 4 gives -2 + 7 = 5. Only the
		// campaign's first schedule is checked.
		if (isWeeklyAd) {
			List<Schedule> scheduleArr = HappAdScheduleModel.getScheduleByCampaign(context, scheduleList.getCampaign());
			if (scheduleArr != null && scheduleArr.size() > 0) {
				Schedule schedule = scheduleArr.get(0);
				if (schedule.getType().equalsIgnoreCase("weekly")) {
					int dayNow = timeNow.get(Calendar.DAY_OF_WEEK);
					dateOffset = scheduleList.getDate() - dayNow;
					if (dateOffset < 0 || (dateOffset == 0 && timeNow.after(timeToShow))) {
						dateOffset += 7;
					}
				} else if (schedule.getType().equalsIgnoreCase("daily")) {
					if (timeNow.after(timeToShow)) {
						dateOffset = 1;
					}
				}
			}
		} else {
			// This counts whole days to calFinal, rounded, so 1.6 days gives 2. If the target is
			// today and more than a minute past, nothing is stored. Within a minute it fires
			// immediately.
			dateOffset = Math.round((calFinal.getTimeInMillis() - timeNow.getTimeInMillis()) / timeInDay);
			if (dateOffset <= 0) {
				float diffInMinute = ((timeNow.getTimeInMillis() - timeToShow.getTimeInMillis()) / timeInMin);
				if (timeNow.after(timeToShow) && diffInMinute > 1) {
					Log.v("Rule", "Time past already");
					return;
				} else {
					dateOffset = 0;
				}
			}
		}

		// Add the calculated offset values to get the actual schedule date
		timeToShow.add(Calendar.DATE, dateOffset);

		scheduleList.setTimeToShow(timeToShow);

		// These fields are cleared once folded into timeToShow.
		scheduleList.setDate(0);
		scheduleList.setHours(0);
		scheduleList.setMins(0);

		long alarmRequestCode = ScheduleList.insertSchedule(context, scheduleList);
		Log.v("Scheduled for future", alarmRequestCode + "");
		scheduleList.setId(alarmRequestCode);

		scheduleAd(context, scheduleList, isWeeklyAd);
	}

	/**
	 * Function to schedule the alarm according to the timeToShow parameter
	 * 
	 * @param context
	 * @param scheduleList
	 * @param isWeeklyAd
	 */
	synchronized private static void scheduleAd(Context context, ScheduleList scheduleList, boolean isWeeklyAd) {
		int randomOffsetRange = scheduleList.getRandomOffset();
		Calendar dateNow = Calendar.getInstance(Locale.US);
		// The delay is the stored time minus now, floored at 0 so a past time fires at once, plus
		// a random amount drawn from the entry's offset range. ELAPSED_REALTIME counts from boot
		// and does not wake the device.
		long finalTimeToSchedule = (scheduleList.getTimeToShow().getTimeInMillis() - dateNow.getTimeInMillis());

		if (finalTimeToSchedule < 0) {
			finalTimeToSchedule = 0;
		}

		finalTimeToSchedule += CommonUtil.getRandomOffsetInRange(randomOffsetRange);

		Intent intentForAlarm = getIntentForAlarm(context, scheduleList.getCampaign(), scheduleList.getMedium(), scheduleList.getZoneId(), scheduleList.getAdType(), isWeeklyAd);
		// The entry id is the request code, so each stored entry gets its own alarm. A later call
		// with the same id replaces both the extras and the pending alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, (int) scheduleList.getId(), intentForAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + finalTimeToSchedule, pi);

		Log.v("Scheduled", "In secs" + finalTimeToSchedule + "r" + scheduleList.getId());
	}

	/**
	 * Method to dispatch the ad
	 * 
	 * @param context
	 * @param scheduleList
	 */
	synchronized private static void dispatchAd(Context context, ScheduleList scheduleList) {
		// Full details are sent only when the zone is not -1 and both ad type and medium are
		// non-empty. Otherwise only campaign and medium are passed.
		if (scheduleList.getZoneId() != -1 && scheduleList.getAdType() != null && !scheduleList.getAdType().equalsIgnoreCase("") && scheduleList.getMedium() != null && !scheduleList.getMedium().equalsIgnoreCase("")) {
			Log.v("Dispatching Ad", "Campaign=" + scheduleList.getCampaign() + " Action=" + scheduleList.getAdType() + " ZoneId=" + scheduleList.getZoneId() + " Medium=" + scheduleList.getMedium());
			AdDispatcher.handleAdEvent(context, scheduleList.getCampaign(), scheduleList.getAdType(), scheduleList.getZoneId(), scheduleList.getMedium());
		} else {
			Log.v("Handling Ad", "Campaign=" + scheduleList.getCampaign());
			AdDispatcher.handleAdEvent(context, scheduleList.getCampaign(), scheduleList.getMedium());
		}
	}

	/**
	 * Function to initialize active schedules from the Schedule table
	 * 
	 * @param context
	 */
	synchronized public static void initializeActiveSchedules(Context context) {
		List<Schedule> ScheduleArr = HappAdScheduleModel.getAllActiveSchedules(context);
		if (ScheduleArr != null && ScheduleArr.size() > 0) {
			for (Schedule schedule : ScheduleArr) {
				int finalDay = schedule.getDay();
				int finalHour = (int) (schedule.getTime() / timeInHour);
				int finalMin = (int) (schedule.getTime() % timeInHour);

				// Daily schedules get today's day of month. Weekly schedules keep their weekday
				// number.
				if (schedule.getType().equalsIgnoreCase("daily")) {
					finalDay = Calendar.getInstance().get(Calendar.DATE);
				}

				ScheduleList scheduleList = new ScheduleList(schedule.getCampaign(), schedule.getZoneId(), schedule.getAdType(), getMediumForSchedule(schedule), finalHour, finalMin, finalDay);
				scheduleOrDispatchAds(context, scheduleList, true, false);
				Log.v("Init active schedules", schedule.toString());
			}
		}
	}

	/**
	 * Reschedule the alarms of all the entries stored in the ScheduleList table.
	 * 
	 * @param context
	 */
	synchronized public static void rescheduleAlarms(Context context) {
		// Get all the records from ScheduleList table
		List<ScheduleList> scheduleListArr = ScheduleList.getAllSchedules(context);
		if (scheduleListArr != null && scheduleListArr.size() > 0) {
			for (ScheduleList tempSchedule : scheduleListArr) {
				String curCampaign = tempSchedule.getCampaign();

				// Lets check if this was a schedule
				List<Schedule> scheduleArr = Schedule.getScheduleByCampaign(context, curCampaign);

				boolean isWeeklyAd = false;
				if (scheduleArr != null && scheduleArr.size() > 0) {
					isWeeklyAd = true;
				}

				// Passing true skips the rule delay mapping for stored entries.
				scheduleOrDispatchAds(context, tempSchedule, isWeeklyAd, true);
				Log.v("Rescheduling", tempSchedule.toString());
			}
		}
	}

	/**
	 * Helper method - Get the Intent used to set up the alarm
	 */
	private static Intent getIntentForAlarm(Context context, String campaign, String action, int id, String adDisplayMedium, boolean isWeeklyAdValue) {
		Intent toReturn = new Intent("com.syvavo.ads.event.Trigger").setPackage(context.getPackageName()).putExtra("campaign", campaign).putExtra("medium", action).putExtra("zoneId", id).putExtra("adType", adDisplayMedium).putExtra("isWeekly", isWeeklyAdValue).putExtra("isScheduled", true);
		return toReturn;
	}

	/**
	 * Helper method to get the medium name from the schedule parameters
	 * 
	 * @param schedule
	 * @return
	 */
	private static String getMediumForSchedule(Schedule schedule) {
		String medium = schedule.getAdType() + "-" + schedule.getType() + "-";
		switch (schedule.getDay()) {
		case 1:
			medium += "SUNDAY";
			break;
		case 2:
			medium += "MONDAY";
			break;
		case 3:
			medium += "TUESDAY";
			break;
		case 4:
			medium += "WEDNESDAY";
			break;
		case 5:
			medium += "THURSDAY";
			break;
		case 6:
			medium += "FRIDAY";
			break;
		case 7:
			medium += "SATURDAY";
			break;
		default:
			break;
		}

		// The time is split by 60, so 570 gives "@09:30".
		if (schedule.getTime() >= 0) {
			int hours = schedule.getTime() / 60;
			int mins = schedule.getTime() % 60;
			medium += "@" + String.format(Locale.US, "%02d:%02d", hours, mins);
		}
		return medium;
	}

	/**
	 * Helper method to get the medium name from the rule parameters
	 * 
	 * @param rule
	 * @return
	 */
	private static String getMediumFromRule(Rule rule) {
		String mediumToReturn = rule.getAdType();

		int hours = rule.getDelayHour() / 60;
		int mins = rule.getDelayHour() % 60;
		if (rule.getDelayHour() > 0 || rule.getDelayDay() > 0) {
			mediumToReturn += "-Day" + rule.getDelayDay() + "@" + String.format(Locale.US, "%02d.%02d", hours, mins);
		}

		mediumToReturn += "-" + rule.getThresholdType() + "-" + rule.getThresholdValue() + "-" + rule.getEventName();

		return mediumToReturn;
	}

	/**
	 * Function to cancel all previously set alarms for scheduled ads
	 * 
	 * @param context
	 */
	public static void cancelAllScheduledAlarms(Context context) {
		List<ScheduleList> scheduleListArr = ScheduleList.getAllSchedules(context);

		// Cancel all the currently set alarms
		if (scheduleListArr != null && scheduleListArr.size() > 0) {
			AlarmManager alarmMgr = null;
			for (ScheduleList schedule : scheduleListArr) {
				if (alarmMgr == null) {
					alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				}

				Intent alarmIntentToCancel = new Intent("com.syvavo.ads.event.Trigger").setPackage(context.getPackageName()).putExtra("campaign", schedule.getCampaign()).putExtra("medium", schedule.getMedium()).putExtra("zoneId", schedule.getZoneId()).putExtra("adType", schedule.getAdType()).putExtra("isWeekly", false).putExtra("isScheduled", true);

				// Extras do not take part in PendingIntent matching, so the same action, package
				// and id cancel the alarm set in scheduleAd. Stored entries are not removed.
				PendingIntent pi = PendingIntent.getBroadcast(context, (int) schedule.getId(), alarmIntentToCancel, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmMgr.cancel(pi);
				Log.v("Cancelled Alarm", schedule.toString());
			}
		}
	}

	/**
	 * Function to remove the stored schedule entries, keeping those whose campaign matches
	 * one of the given rules or has no schedule.
	 * 
	 * @param context
	 * @param ruleArr
	 */
	public static void removeAllButRecurringRules(Context context, List<Rule> ruleArr) {
		List<ScheduleList> scheduleListArr = ScheduleList.getAllSchedules(context);

		// Remove the stored entries that are no longer needed
		if (scheduleListArr != null && scheduleListArr.size() > 0) {
			for (ScheduleList schedule : scheduleListArr) {
				String curCampaign = schedule.getCampaign();

				// Lets check if this was a Rule
				boolean keepStoredValue = false;
				if (ruleArr != null && ruleArr.size() > 0) {
					for (Rule rule : ruleArr) {
						// Campaigns match ignoring case. An entry is removed only if its campaign
						// has a schedule and matches no given rule.
						if (rule.getCampaign().equalsIgnoreCase(curCampaign)) {
							keepStoredValue = true;
						}
					}
				}

				// Lets check if this was a schedule
				List<Schedule> scheduleArr = Schedule.getScheduleByCampaign(context, curCampaign);

				if (scheduleArr == null || scheduleArr.size() <= 0) {
					keepStoredValue = true;
				}

				if (!keepStoredValue && ScheduleList.removeSchedule(context, schedule)) {
					Log.v("Removed Schedule List", schedule.toString());
				}
			}
		}
	}
}
