/*
 * Queues requests made while offline in the "offline_cache" preferences and replays them through
 * their normal senders. Most kinds keep a comma-joined list of keys under their own name. For ads,
 * campaign stats, pixel fires and time trackers, each key also has its own entry holding the
 * payload; events and tags are stored inline in the list. Each loader sends what it can, blanks
 * each payload entry it dispatched, then clears its list. Config and user-info requests are single
 * flags. loadSavedRequests runs the loaders in a fixed order.
 */
package com.syvavo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;
import com.syvavo.ads.tracking.model.EventTracker;
import com.syvavo.ads.tracking.model.TimeTracker;
import com.syvavo.ads.tracking.provider.PixelCodeLogger;
import com.syvavo.ads.user.User;
import com.syvavo.ads.user.UserTag;

/** 
 * This class is responsible for dealing with offline aspect of AdTags.
 * The following requests are persisted and replayed by loadSavedRequests:
 * 1. Ad events
 * 2. Config update requests
 * 3. Campaign stats
 * 4. Time Tracker stats
 * 5. Event tracker stats
 * 6. User Tag information
 * 7. Pixel Fire stats
 * 8. User information
 *
 */
public class OfflineCache {
	
	/**
	 * Lazily bound by getPrefs from the first context given, and shared by every save and load
	 * method.
	 */
	private static SharedPreferences prefs;
	
	private static final String OFFLINE_CACHE_PREF_NAME = "offline_cache";
	private static final String CACHED_ADS_LIST_PREF_NAME = "ads_list";
	private static final String CONFIG_REQUESTED_PREF_NAME = "config_requested";
	private static final String CACHED_CAMPAIGN_STATS_LIST_PREF_NAME = "campaign_stats_list";
	private static final String CACHED_EVENT_LIST_PREF_NAME = "event_list";
	private static final String CACHED_USER_TAG_LIST_PREF_NAME = "user_tag_list";
	private static final String CACHED_PIXEL_FIRE_REQUEST_LIST_PREF_NAME = "pixel_fire_list";
	private static final String CACHED_TIME_TRACKER_LIST_PREF_NAME = "time_tracker_list";
	private static final String CACHED_SEND_USER_INFO_PREF_NAME = "send_user_info";
	
	private static SharedPreferences getPrefs(Context context) {
		if(prefs == null) prefs = context.getSharedPreferences(OFFLINE_CACHE_PREF_NAME, Context.MODE_PRIVATE);
		return prefs;
	}
	
	/**
	 * The key "<url>_<campaignId>" is appended to a comma list and holds "<type>,<status>". Replay
	 * takes the id after the last "_", so the url may hold "_" but no field a comma. Saving the same
	 * pair again lists the key twice but keeps only the latest value.
	 */
	public static void saveAd(Context context, String adEventUrl, String adType, int campaignId, String adStatus) {
		SharedPreferences prefs = getPrefs(context);
		String key = adEventUrl + "_" + campaignId;
		String value =  adType + "," + adStatus;
		
		String adsList = prefs.getString(CACHED_ADS_LIST_PREF_NAME, "");
		// A separator is added only to a non-empty list, so the stored list never starts with a
		// comma.
		if(!adsList.equalsIgnoreCase("")) adsList = adsList + ",";
		adsList = adsList + key;
		// The list and the payload are written in one commit, so a listed key has its value.
		prefs.edit().putString(CACHED_ADS_LIST_PREF_NAME, adsList).putString(key, value).commit();
	}
	
	private static void loadSavedAds(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String[] adsList = prefs.getString(CACHED_ADS_LIST_PREF_NAME, "").split(",");
		for(String key : adsList) {
			if(!key.equalsIgnoreCase("")) {
				String[] keyData = key.split("_(?=[^_]*$)");
				String value = prefs.getString(key, "");
				if(!value.equalsIgnoreCase("")) {
					String[] valueData = value.split(",");
					// Entries with too few parts are not dispatched. Their key still leaves the
					// list when it is cleared below.
					if(keyData.length > 1 && valueData.length > 1) {
						AdDispatcher.handleAdEvent(context, keyData[0], valueData[0], Integer.parseInt(keyData[1]), valueData[1]);
						// Blanking the payload means a key listed twice finds "" the second time,
						// so it is dispatched once.
						prefs.edit().putString(key, "").commit();
					}
				}
			}
		}
		// Reached only if the loop completes. If a dispatch throws, the list stays, but payloads
		// already blanked are skipped on the next replay.
		prefs.edit().putString(CACHED_ADS_LIST_PREF_NAME, "").commit();
	}
	
	public static void saveConfigUpdateRequest(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// Only a flag is kept, so repeated requests collapse into one replay.
		prefs.edit().putBoolean(CONFIG_REQUESTED_PREF_NAME, true).commit();
	}
	
	private static void loadConfigUpdateReqest(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean requested = prefs.getBoolean(CONFIG_REQUESTED_PREF_NAME, false);
		if(requested) {
			ConfigLoader.updateToNewConfig(context,false);
		}
	}
	
	public static void saveCampaignStats(Context context, int campaignId, CampaignInfo info) {
		SharedPreferences prefs = getPrefs(context);
		// The time suffix keeps repeated saves for one campaign apart. For example, key
		// "12|spring_sale|mail|90210" with value "web|banner|x" replays campaign 12 with campaign
		// "spring_sale", medium "mail", source "web", content "banner" and custom "x". The time
		// segment is ignored on replay.
		String key = campaignId + "|" + info.getCampaign() + "|" + info.getMedium() + "|" + SystemClock.elapsedRealtime();
		// Fields are joined with '|', so a '|' inside a field shifts the parsed fields. A ',' in a
		// key field splits it across list entries.
		String value =  info.getSource() + "|" + info.getContent() + "|" + info.getCustom() ;
		
		String campaignStatsList = prefs.getString(CACHED_CAMPAIGN_STATS_LIST_PREF_NAME, "");
		if(!campaignStatsList.equalsIgnoreCase("")) campaignStatsList = campaignStatsList + ",";
		campaignStatsList = campaignStatsList + key;
		prefs.edit().putString(CACHED_CAMPAIGN_STATS_LIST_PREF_NAME, campaignStatsList).putString(key, value).commit();
	}
	
	private static void loadSavedCampaignStats(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String[] campaignStatsList = prefs.getString(CACHED_CAMPAIGN_STATS_LIST_PREF_NAME, "").split(",");
		
		if(campaignStatsList == null || campaignStatsList.length <= 0) {
			return;
		}
		
		for(String key : campaignStatsList) {
			if(!key.equalsIgnoreCase("")) {
				String[] keyData = key.split("\\|");
				String value = prefs.getString(key, "");
				if(!value.equalsIgnoreCase("")) {
					// -1 keeps trailing empty fields, e.g. the usual empty custom value.
					String[] valueData = value.split("\\|", -1);
					// Needs campaign id, campaign and medium in the key and the three value
					// fields; anything shorter is not sent.
					if(keyData.length > 2 && valueData.length > 2) {
						CampaignInfo campInfo = new CampaignInfo();
						campInfo.setCampaign(keyData[1]);
						campInfo.setMedium(keyData[2]);
						campInfo.setSource(valueData[0]);
						campInfo.setContent(valueData[1]);
						campInfo.setCustom(valueData[2]);
						CampaignTracker.getInstance().trackStep(context, Integer.parseInt(keyData[0]), campInfo);
						prefs.edit().putString(key, "").commit();
						
					}
				}
			}
		}
		prefs.edit().putString(CACHED_CAMPAIGN_STATS_LIST_PREF_NAME, "").commit();
	}
	
	
	/**
	 * Only the name is queued. The category is not stored, and replay passes an empty one.
	 */
	public static void saveEvent(Context context, String eventName, String eventCategory) {
		SharedPreferences prefs = getPrefs(context);
		String eventList = prefs.getString(CACHED_EVENT_LIST_PREF_NAME, "");
		if(!eventList.equalsIgnoreCase("")) eventList = eventList + ",";
		// The name goes straight into the list, so a name containing ',' replays as separate
		// events.
		eventList = eventList + eventName;
		prefs.edit().putString(CACHED_EVENT_LIST_PREF_NAME, eventList).commit();
	}
	
	private static void loadSavedEvents(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String[] eventList = prefs.getString(CACHED_EVENT_LIST_PREF_NAME, "").split(",");
		if(eventList == null || eventList.length <= 0) {
			return;
		}
		
		// Events replay in the order they were saved.
		for(String eventName : eventList) {
			if(!eventName.equalsIgnoreCase("")) {
				EventTracker.getInstance().trackEvent(context, eventName, "");
			}
		}
		
		prefs.edit().putString(CACHED_EVENT_LIST_PREF_NAME, "").commit();
	}
	
	public static void saveUserTag(Context context, String tag) {
		SharedPreferences prefs = getPrefs(context);
		String tagList = prefs.getString(CACHED_USER_TAG_LIST_PREF_NAME, "");
		if(!tagList.equalsIgnoreCase("")) tagList = tagList + ",";
		// Tags are stored inline like events, so a tag containing ',' replays as several tags.
		tagList = tagList + tag;
		prefs.edit().putString(CACHED_USER_TAG_LIST_PREF_NAME, tagList).commit();
	}
	
	private static void loadSavedUserTags(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String[] tagList = prefs.getString(CACHED_USER_TAG_LIST_PREF_NAME, "").split(",");
		if(tagList == null || tagList.length <= 0) {
			return;
		}
		
		for(String tag : tagList) {
			if(!tag.equalsIgnoreCase("")) {
				UserTag.sendUserTag(context, tag);
			}
		}
		
		prefs.edit().putString(CACHED_USER_TAG_LIST_PREF_NAME, "").commit();
	}
	
	public static void savePixelFireRequest(Context context, CampaignInfo info) {
		SharedPreferences prefs = getPrefs(context);
		// Unlike campaign stats, there is no campaign id, so on replay key parts 0 and 1 are
		// campaign and medium and part 2 is the time suffix.
		String key = info.getCampaign() + "|" + info.getMedium() + "|" + SystemClock.elapsedRealtime();
		String value =  info.getSource() + "|" + info.getContent() + "|" + info.getCustom() ;
		
		String campaignStatsList = prefs.getString(CACHED_PIXEL_FIRE_REQUEST_LIST_PREF_NAME, "");
		if(!campaignStatsList.equalsIgnoreCase("")) campaignStatsList = campaignStatsList + ",";
		campaignStatsList = campaignStatsList + key;
		prefs.edit().putString(CACHED_PIXEL_FIRE_REQUEST_LIST_PREF_NAME, campaignStatsList).putString(key, value).commit();
	}
	
	private static void loadSavePixelFireRequest(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String[] campaignStatsList = prefs.getString(CACHED_PIXEL_FIRE_REQUEST_LIST_PREF_NAME, "").split(",");
		
		if(campaignStatsList == null || campaignStatsList.length <= 0) {
			return;
		}
		
		for(String key : campaignStatsList) {
			if(!key.equalsIgnoreCase("")) {
				String[] keyData = key.split("\\|");
				String value = prefs.getString(key, "");
				if(!value.equalsIgnoreCase("")) {
					// -1 keeps trailing empty fields, e.g. the usual empty custom value.
					String[] valueData = value.split("\\|", -1);
					if(keyData.length > 2 && valueData.length > 2) {
						CampaignInfo campInfo = new CampaignInfo();
						campInfo.setCampaign(keyData[0]);
						campInfo.setMedium(keyData[1]);
						campInfo.setSource(valueData[0]);
						campInfo.setContent(valueData[1]);
						campInfo.setCustom(valueData[2]);
						PixelCodeLogger.sendCampaignWithPFKey(context,campInfo);
						prefs.edit().putString(key, "").commit();
						
					}
				}
			}
		}
		prefs.edit().putString(CACHED_PIXEL_FIRE_REQUEST_LIST_PREF_NAME, "").commit();
	}
	
	public static void saveTimeTrackerRequest(Context context, String key, boolean status) {
		SharedPreferences prefs = getPrefs(context);
		
		String timeTarckerList = prefs.getString(CACHED_TIME_TRACKER_LIST_PREF_NAME, "");
		if(!timeTarckerList.equalsIgnoreCase("")) timeTarckerList = timeTarckerList + ",";
		timeTarckerList = timeTarckerList + key;
		
		// The caller's key is itself the preference name holding the force flag. It must contain
		// no ',' and must not clash with the list names above.
		prefs.edit().putString(CACHED_TIME_TRACKER_LIST_PREF_NAME, timeTarckerList).putBoolean(key, status).commit();
	}
	
	private static void loadSavedTimeTrackerRequest(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String[] timeTackerList = prefs.getString(CACHED_TIME_TRACKER_LIST_PREF_NAME, "").split(",");
		
		if(timeTackerList == null || timeTackerList.length <= 0) {
			return;
		}
		
		for(String key : timeTackerList) {
			if(!key.equalsIgnoreCase("")) {
				// A missing flag reads as false and takes the normal send path.
				boolean forceSend = prefs.getBoolean(key, false);
				if(forceSend) {
					TimeTracker.forceSendStatsToServer(context, key);
				} else {
					TimeTracker.sendStatsToServer(context, key);
				}
			}
		}
		prefs.edit().putString(CACHED_TIME_TRACKER_LIST_PREF_NAME, "").commit();
	}
	
	public static void saveSendUserInfo(Context context, boolean forceSend) {
		SharedPreferences prefs = getPrefs(context);
		// A single flag, so only the latest save counts.
		prefs.edit().putBoolean(CACHED_SEND_USER_INFO_PREF_NAME, forceSend).commit();
	}
	
	
	private static void loadSavedSendUserInfo(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean tempForce = prefs.getBoolean(CACHED_SEND_USER_INFO_PREF_NAME, false);
		// Runs on every replay whether or not anything was saved; the stored flag only chooses
		// whether the send is forced.
		User.sendUserInfo(context, tempForce);
	}
	
	/**
	 * Each loader runs in turn with no exception handling here, so a throw in one skips every
	 * loader after it.
	 */
	public static void loadSavedRequests(Context context) {
		loadConfigUpdateReqest(context);
		loadSavedAds(context);
		loadSavedCampaignStats(context);
		loadSavedEvents(context);
		loadSavedUserTags(context);
		loadSavePixelFireRequest(context);
		loadSavedTimeTrackerRequest(context);
		loadSavedSendUserInfo(context);
	}
	
}
