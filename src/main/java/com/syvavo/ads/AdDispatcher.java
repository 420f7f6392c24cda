/*
 * Routes ad events for a campaign and posts push notifications. `handleAdEvent(Context, String,
 * String)` loads the campaign's rules. It broadcasts delayed rules to a scheduler action and
 * passes the rest to the five-argument overload. That overload checks, in order, that the device
 * is online, that capping passes, the optional app-logic class and the notifications switch, and
 * only then creates the handler for the ad type. Events that arrive while offline are stored in
 * OfflineCache. `handlePushNotif` builds its own notification and records a tracking step. The
 * notifications switch lives in a private "ad_dispatcher" preferences file, and the last created
 * handler is kept in a static field.
 */
package com.syvavo.ads;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syvavo.ads.adtype.IAdType;
import com.syvavo.ads.adtype.activity.PromoPage;
import com.syvavo.ads.adtype.intent.PushIntent;
import com.syvavo.ads.adtype.notification.ActivityPI;
import com.syvavo.ads.adtype.notification.NotifBanner;
import com.syvavo.ads.adtype.notification.NotifText;
import com.syvavo.ads.adtype.notification.NotifTextIcon;
import com.syvavo.ads.config.IAppLogicController;
import com.syvavo.ads.filter.AdCapper;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDispatcher {

	/**
	 * Ad type names are compared case-insensitively in getAdType, so "PROMOPAGE" also selects
	 * PromoPage.
	 */
	private static final String AD_TYPE_RN_TEXT = "richNotifText";
	private static final String AD_TYPE_RN_BANNER = "richNotifBanner";
	private static final String AD_TYPE_RN_TEXT_ICON = "richNotifTextIcon";
	private static final String AD_TYPE_PROMO_PAGE = "promoPage";
	private static final String AD_TYPE_INTENT = "intent";
	private static final String IS_NOTIFS_ENABLED_PARAM_NAME = "is_notifs_enabled";
	private static final String SHARED_PREFS_NAME = "ad_dispatcher";

	/**
	 * Holds the handler from the most recent dispatch and is overwritten on every call, including
	 * with null when the name is unknown.
	 */
	private static IAdType adType;

	/**
	 * Creates a new handler on each call; an unrecognized name returns null and the caller then
	 * skips the ad, while a null name throws at the first equalsIgnoreCase.
	 */
	private static IAdType getAdType(Context context, String adType) {
		IAdType toReturn = null;

		if (adType.equalsIgnoreCase(AD_TYPE_RN_BANNER)) {
			toReturn = new NotifBanner();
		} else if (adType.equalsIgnoreCase(AD_TYPE_RN_TEXT)) {
			toReturn = new NotifText();
		} else if (adType.equalsIgnoreCase(AD_TYPE_RN_TEXT_ICON)) {
			toReturn = new NotifTextIcon();
		} else if (adType.equalsIgnoreCase(AD_TYPE_PROMO_PAGE)) {
			toReturn = new PromoPage();
		} else if (adType.equalsIgnoreCase(AD_TYPE_INTENT)) {
			toReturn = new PushIntent();
		}

		return toReturn;
	}

	public static void handleAdEvent(Context context, String campaign,
			String medium) {
		List<Rule> ruleList = Rule.getRuleByCampaignName(context, campaign);

		for (Rule aRule : ruleList) {
			if (aRule != null) {
				// Either delay field above zero makes the rule scheduled: for example delayDay 0
				// and delayHour 3 are broadcast with hourToShow 3.
				if (aRule.getDelayHour() > 0 || aRule.getDelayDay() > 0) {
					// delayed rules are handed over to the scheduler
					Intent i = new Intent(
							"com.syvavo.ads.event.Trigger")
							.setPackage(context.getPackageName())
							.putExtra("campaign", campaign)
							.putExtra("adType", aRule.getAdType())
							.putExtra("zoneId", aRule.getZoneId())
							.putExtra("medium", medium)
							.putExtra("dayToShow", aRule.getDelayDay())
							.putExtra("hourToShow", aRule.getDelayHour())
							.putExtra("scheduleType", aRule.getDelayType());

					// The broadcast is limited by setPackage to receivers in this app's own
					// package.
					context.sendBroadcast(i);
				} else {
					// Immediate rules are dispatched with the rule's own ad type and zone, not a
					// type chosen by the caller.
					handleAdEvent(context, campaign, aRule.getAdType(),
							aRule.getZoneId(), medium);
				}
			}
		}
	}

	public static void handleAdEvent(Context context, String campaign,
			String adTypeName, int zoneId, String medium) {

		// When offline, the event is queued in OfflineCache without checking capping or the
		// notifications switch.
		if (NetworkUtil.isOnline(context)) {

			if (AdCapper.hasPassedCapping(context)) {
				String appLogicActivityName = AdInitializer
						.getAppLogicActivity(context);
				// Starts as true so that ads pass when app logic is disabled or no class name is
				// configured.
				boolean isAdShown = true;
				if ((AdInitializer.isAppLogicEnabled(context))
						&& (appLogicActivityName != null)
						&& (!appLogicActivityName.equalsIgnoreCase(""))) {
					isAdShown = isCampaignPassed(context, campaign,
							appLogicActivityName);
				}
				
				if (isAdShown && isNotifsEnable(context)) {

					Log.v("Handling Ad", "Campaign=" + campaign + " Action="
							+ adTypeName + " ZoneId=" + zoneId + " Medium="
							+ medium);

					adType = getAdType(context, adTypeName);

					if (adType != null) {
						adType.handleAd(context, campaign, zoneId,
								AdRequest.getInstance(), medium);
						// The rule is marked executed only after a handler exists and handleAd
						// returned without throwing.
						Rule.setAdExecuted(context, campaign, zoneId);
					}

				}
			}
		} else {
			OfflineCache.saveAd(context, campaign, adTypeName, zoneId, medium);
		}
	}
	
	public static void handlePushNotif(Context context, String campaign, String message, String tickerText, String medium, String adTarget) {

		if (isNotifsEnable(context)) {
			String adTargetType = null;
			String adTargetAttrs = null;
			
			Intent intentForTarget = new Intent(context, ActivityPI.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentForTarget.putExtra("campaign", campaign)
					.putExtra("content", message).putExtra("medium", medium);

			if (adTarget != null) {
			
				JSONObject adTargetJsonObj;
				// Expects JSON shaped like {"name":..., "attr":[...]} and uses only the first attr
				// element; malformed JSON is logged and leaves both values null, so no target
				// extras are added.
				try {
					adTargetJsonObj = new JSONObject(adTarget);
					adTargetType = adTargetJsonObj.getString("name");
					adTargetAttrs = adTargetJsonObj.getJSONArray("attr").get(0).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
				if ((adTargetType != null) && (!adTargetType.equalsIgnoreCase(""))) {
					intentForTarget.putExtra("adTargetType", adTargetType);
				}
	
				if ((adTargetAttrs != null) && (!adTargetAttrs.equalsIgnoreCase(""))) {
					intentForTarget.putExtra("adData", adTargetAttrs);
				}
			}

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent
			// whose extras are replaced by the newest push.
			notificationBuilder
					.setContentIntent(
							PendingIntent.getActivity(context, 0,
									intentForTarget,
									PendingIntent.FLAG_UPDATE_CURRENT))
					.setSmallIcon(CommonUtil.getNotificationIcon(context))
					.setLargeIcon(
							BitmapFactory.decodeResource(
									context.getResources(),
									CommonUtil.getNotificationIcon(context)))
					.setContentTitle(message).setAutoCancel(true);

			if ((tickerText != null) && (!tickerText.equalsIgnoreCase(""))) {
				notificationBuilder.setTicker(tickerText);
			}
			NotificationManager notifManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Fixed id 0, so each new push replaces the previously shown one.
			notifManager.notify(0, notificationBuilder.build());

			CampaignInfo campaignInfo = new CampaignInfo();
			campaignInfo.setCampaign(campaign);
			campaignInfo.setSource(context.getPackageName());
			campaignInfo.setContent(message);
			campaignInfo.setMedium(medium);
			// Step 1 is tracked, with the app's package name recorded as the source.
			CampaignTracker.getInstance().trackStep(context,
					1, campaignInfo);
		}
	}
	
	
	// check if campaign is passed or not (using app logic)
	private static boolean isCampaignPassed(Context context, String campaign,
			String activityName) {
		// Defaults to true, so any failure in the reflection steps lets the ad through; this
		// includes a missing class, no usable no-arg constructor, or an exception from the method.
		boolean isCampaignPassed = true;
		Object classInstance;

		try {
			Class<?> appLogicClass = Class.forName(activityName);
			classInstance = appLogicClass.newInstance();
			if (classInstance instanceof IAppLogicController) {

				// The method is found by name with a (Context, String) signature; a null result
				// fails on unboxing, is caught below and leaves true.
				Method m = appLogicClass.getMethod("isCampaignPassed",
						Context.class, String.class);
				isCampaignPassed = (Boolean) m.invoke(classInstance, context,
						campaign);
			} else {
				Log.v("App Logic class is invalid",
						"Class must implement "
								+ IAppLogicController.class.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.v("IS App Logic Campaign Passed?", isCampaignPassed + "");
		return isCampaignPassed;
	}

	private static boolean isNotifsEnable(Context context) {
		// A missing key counts as enabled.
		return getPrefs(context).getBoolean(IS_NOTIFS_ENABLED_PARAM_NAME, true);
	}

	public static void setNotifsEnabled(Context context,
			boolean isNotifsEnabled) {
		getPrefs(context).edit()
				.putBoolean(IS_NOTIFS_ENABLED_PARAM_NAME, isNotifsEnabled)
				.commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}
}
