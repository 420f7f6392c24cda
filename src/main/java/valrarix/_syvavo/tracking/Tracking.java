/*
 * Static helpers for ad SDK setup, Google Analytics hits and marketing-rule inspection.
 * trackFirstRun and trackDailyUsage each have a wallpaper and a widget mode: the matching SDK log
 * and listener callback fire once per kind, and a shared analytics event plus onTrackFirstRun or
 * onTrackDailyUsage fire only when neither kind had yet been tracked. First-run state persists in
 * shared preferences, while daily state lives in static fields for the life of the process. The
 * debug-only helpers wait through runAfterMarketingSDKLoads for the ad config before logging rules
 * or ads, or dispatching a rule.
 */
package valrarix._syvavo.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.CampaignWrapper;
import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.config.OnConfigLoadListener;
import com.syvavo.ads.db.HappAdRulesModel;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.tracking.model.EventTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
@SuppressLint("NewApi")
public class Tracking {

    // Preference file and keys recording that a first run was tracked; once written true they are
    // never reset here.
    public static final String TRACKING_PREFS_NAME = "cfTrackingPrefs";
    public static final String PREF_TRACK_FIRST_RUN = "pref_cf_track_first_run";
    public static final String PREF_TRACK_FIRST_WIDGET_RUN = "pref_cf_track_first_widget_run";

    // On API 11 and later MODE_MULTI_PROCESS makes reads pick up writes from other processes of
    // the app; older versions use private mode.
    private static final int TRACKING_PREFS_MODE = Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;

    // Last date each kind reported daily usage. The start values match no real date (month -1,
    // since Calendar months run 0 to 11), so the first call in a process always reports, and a
    // restarted process reports again on the same day.
    private static int lastDailyTrackingYear = 0;
    private static int lastDailyTrackingMonth = -1;
    private static int lastDailyTrackingDay = 0;
    private static int lastDailyWidgetTrackingYear = 0;
    private static int lastDailyWidgetTrackingMonth = -1;
    private static int lastDailyWidgetTrackingDay = 0;

    // Sets the notification icon before initializing, and only if the SDK reports it is not
    // already initialized.
    public static void initializeAds(Context context, int smallIconResId) {
        if (!AdInitializer.isInitialized(context)) {
            AdInitializer.setNotificationIcon(smallIconResId);
            AdInitializer.initialize(context);
        }
    }

    // The short overloads all delegate to the full form, defaulting to wallpaper mode, no
    // analytics event (null category and action), value 0 and no listener.
    public static void trackFirstRun(Context context, Tracker tracker, TrackingEventsListener trackingEventsListener) {
        Tracking.trackFirstRun(context, tracker, false, null, null, null, 0L, trackingEventsListener);
    }

    public static void trackFirstRun(Context context, Tracker tracker, boolean isWidget, TrackingEventsListener trackingEventsListener) {
        Tracking.trackFirstRun(context, tracker, isWidget, null, null, null, 0L, trackingEventsListener);
    }

    public static void trackFirstRun(Context context, Tracker tracker, String category, String action, String label, long value) {
        Tracking.trackFirstRun(context, tracker, false, category, action, label, value, null);
    }

    public static void trackFirstRun(Context context, Tracker tracker, boolean isWidget, String category, String action, String label, long value) {
        Tracking.trackFirstRun(context, tracker, isWidget, category, action, label, value, null);
    }

    public static void trackFirstRun(Context context, Tracker tracker, String category, String action, String label, long value, TrackingEventsListener trackingEventsListener) {
        Tracking.trackFirstRun(context, tracker, false, category, action, label, value, trackingEventsListener);
    }

    public static void trackFirstRun(Context context, Tracker tracker, boolean isWidget, String category, String action, String label, long value, TrackingEventsListener trackingEventsListener) {
        boolean firstRunTracked;
        boolean firstWidgetRunTracked;
        SharedPreferences preferences = context.getSharedPreferences(Tracking.TRACKING_PREFS_NAME, Tracking.TRACKING_PREFS_MODE);
        // Both flags are read before either is written, so the shared check below sees the state
        // from before this call.
        firstRunTracked = preferences.getBoolean(Tracking.PREF_TRACK_FIRST_RUN, false);
        firstWidgetRunTracked = preferences.getBoolean(Tracking.PREF_TRACK_FIRST_WIDGET_RUN, false);

        if (!isWidget && !firstRunTracked) {
            EventTracker.logLWPFirstStart(context.getApplicationContext());
            if (trackingEventsListener != null) trackingEventsListener.onTrackFirstWallpaperRun(context, tracker);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(Tracking.PREF_TRACK_FIRST_RUN, true);
            // commit writes synchronously, and only after the SDK log and callback have run.
            editor.commit();
        }
        if (isWidget && !firstWidgetRunTracked) {
            EventTracker.logWidgetFirstStart(context.getApplicationContext());
            if (trackingEventsListener != null) trackingEventsListener.onTrackFirstWidgetRun(context, tracker);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(Tracking.PREF_TRACK_FIRST_WIDGET_RUN, true);
            editor.commit();
        }
        // Example: a first wallpaper call with both flags false logs the wallpaper start and also
        // fires the shared event. A later first widget call finds firstRunTracked true, so it logs
        // the widget start only.
        if (!firstRunTracked && !firstWidgetRunTracked) {
            // The event needs a tracker and a non-empty category and action; a null label is sent
            // as "".
            if (tracker != null && !TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label == null ? "" : label)
                        .setValue(value)
                        .build());
            }
            if (trackingEventsListener != null) trackingEventsListener.onTrackFirstRun(context, tracker);
        }
    }

    // Unlike the first-run and daily paths, values are passed to the builder unchecked; only a
    // null tracker is skipped.
    public static void trackEvent(Tracker tracker, String category, String action, String label, long value) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    // A "view" is sent as an event with fixed GENERAL category and action, value 0, and the label
    // naming it.
    public static void trackView(Tracker tracker, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("GENERAL")
                    .setAction("GENERAL")
                    .setLabel(label)
                    .setValue(0)
                    .build());
        }
    }
    // value is the timing duration and name becomes the timing variable.
    public static void trackTiming(Tracker tracker, String category, long value, String name, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(value)
                    .setVariable(name)
                    .setLabel(label)
                    .build());
        }
    }

    // Same defaults as the trackFirstRun overloads: wallpaper mode, no event, value 0, no
    // listener.
    public static void trackDailyUsage(Context context, Tracker tracker, TrackingEventsListener trackingEventsListener) {
        Tracking.trackDailyUsage(context, tracker, false, null, null, null, 0L, trackingEventsListener);
    }

    public static void trackDailyUsage(Context context, Tracker tracker, boolean isWidget, TrackingEventsListener trackingEventsListener) {
        Tracking.trackDailyUsage(context, tracker, isWidget, null, null, null, 0L, trackingEventsListener);
    }

    public static void trackDailyUsage(Context context, Tracker tracker, String category, String action, String label, long value) {
        Tracking.trackDailyUsage(context, tracker, false, category, action, label, value, null);
    }

    public static void trackDailyUsage(Context context, Tracker tracker, boolean isWidget, String category, String action, String label, long value) {
        Tracking.trackDailyUsage(context, tracker, isWidget, category, action, label, value, null);
    }

    public static void trackDailyUsage(Context context, Tracker tracker, String category, String action, String label, long value, TrackingEventsListener trackingEventsListener) {
        Tracking.trackDailyUsage(context, tracker, false, category, action, label, value, trackingEventsListener);
    }

    public static void trackDailyUsage(Context context, Tracker tracker, boolean isWidget, String category, String action, String label, long value, TrackingEventsListener trackingEventsListener){
        // Calendar.getInstance uses the default time zone, so a "day" is the device's local
        // calendar day.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Usage counts as tracked only when all three parts match the stored date, so any day,
        // month or year change triggers a report.
        boolean tracked = (year == lastDailyTrackingYear) && (month == lastDailyTrackingMonth) && (day == lastDailyTrackingDay);
        boolean widgetTracked = (year == lastDailyWidgetTrackingYear) && (month == lastDailyWidgetTrackingMonth) && (day == lastDailyWidgetTrackingDay);

        if(!isWidget && !tracked){
            EventTracker.logLWPDailyUsage(context.getApplicationContext());
            if (trackingEventsListener != null) trackingEventsListener.onTrackDailyWallpaperUsage(context, tracker);
            lastDailyTrackingYear = year;
            lastDailyTrackingMonth = month;
            lastDailyTrackingDay = day;
        }
        if (isWidget && !widgetTracked){
            EventTracker.logWidgetDailyUsage(context.getApplicationContext());
            if (trackingEventsListener != null) trackingEventsListener.onTrackDailyWidgetUsage(context, tracker);
            lastDailyWidgetTrackingYear = year;
            lastDailyWidgetTrackingMonth = month;
            lastDailyWidgetTrackingDay = day;
        }
        // Same rule as trackFirstRun but per day: a wallpaper call first sends the shared event,
        // and a widget call later that day logs widget usage only, because tracked is already
        // true.
        if (!tracked && !widgetTracked) {
            if (tracker != null && !TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label == null ? "" : label)
                        .setValue(value)
                        .build());
            }
            if (trackingEventsListener != null) trackingEventsListener.onTrackDailyUsage(context, tracker);
        }
    }

    // Logs every marketing rule, only in debuggable builds and only once the ad config is
    // available.
    public static void printMarketingRules(final Context context) {
        ApplicationInfo ai = context.getApplicationContext().getApplicationInfo();
        if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Tracking.runAfterMarketingSDKLoads(context, new Runnable() {
                @Override
                public void run() {
                    Tracking.printMarketingRulesInternal(context);
                }
            });
        }
    }

    // Passing -1 as zone means only the campaign name can match a rule.
    public static void executeMarketingCampaignRule(Context context, String campaignName) {
        executeMarketingCampaignRule(context, campaignName, -1);
    }

    // Passing "" as name means only the zone id can match a rule.
    public static void executeMarketingCampaignRule(Context context, int zoneId) {
        executeMarketingCampaignRule(context, "", zoneId);
    }

    // Debug-only: dispatches the first rule matching the name or zone once the ad config has
    // loaded.
    public static void executeMarketingCampaignRule(final Context context, final String campaignName, final int zoneId) {
        ApplicationInfo ai = context.getApplicationContext().getApplicationInfo();
        if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Tracking.runAfterMarketingSDKLoads(context, new Runnable() {
                @Override
                public void run() {
                    Tracking.executeMarketingCampaignRuleInternal(context, campaignName, zoneId);

                }
            });
        }
    }

    public static void printAd(final Context context, final String campaignName, final int zoneId) {
        ApplicationInfo ai = context.getApplicationContext().getApplicationInfo();
        if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Tracking.runAfterMarketingSDKLoads(context, new Runnable() {
                @Override
                public void run() {
                    // loadAds runs on its own thread. Any exception is swallowed, and nothing is
                    // logged when no ads come back.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<Ad> ads = null;
                            try {
                                ads = AdRequest.getInstance().loadAds(context, campaignName, zoneId, "");
                            } catch (Exception ignored) {
                            }
                            if (ads!=null && ads.size() > 0) {
                                for (Ad ad : ads) {
                                    Tracking.printAd(ad);
                                }
                            }
                        }
                    });
                    t.start();
                }
            });
        }
    }

    public static void printAd(Ad ad) {
        if (ad != null) {
            // The third slot is always the literal "imageAd"; a null campaign info prints as empty
            // braces.
            Log.d("valrarix._syvavo",
                    String.format(
                            Locale.US,
                            "Ad [%s, %s (%d), %s, %s (%s), %s (%s), %s, {%s}]",
                            ad.getName(),
                            ad.getZone(), ad.getZoneId(),
                            "imageAd",
                            ad.getAdType(), ad.getAdTypeAttr(),
                            ad.getAdTargetType(), ad.getAdTargetAttr(),
                            ad.getTrackingType(),
                            ad.getCampaignInfo() == null ? "" : ad.getCampaignInfo().toString()
                    )
            );
        }
    }

    // Runs the task now only if the SDK is initialized, no config update is in progress and a
    // current config file name exists; otherwise it defers.
    public static void runAfterMarketingSDKLoads(Context context, Runnable runnable) {
        if (runnable != null) {
            if (AdInitializer.isInitialized(context) &&
                !ConfigLoader.IS_UPDATING_CONFIG &&
                !TextUtils.isEmpty(ConfigLoader.getCurrentConfigfile(context))) {
                runnable.run();
            } else {
                // Deferred case: the task runs from onConfigLoadComplete, on whatever thread
                // ConfigLoader notifies its listeners on.
                ConfigLoader.registerConfigLoadListener(context, new OnConfigLoadListener() {
                    @Override
                    public void onConfigLoadComplete(Context context) {
                        runnable.run();
                    }
                });
            }
        }
    }

    private static void printMarketingRulesInternal(Context context) {
        // Rules held by CampaignWrapper are used first; when that list is null or empty they are
        // read through HappAdRulesModel instead.
        List<Rule> rules = CampaignWrapper.getRules();
        if (rules == null || rules.size() == 0) {
            rules = HappAdRulesModel.getAllRules(context);
        }
        if (rules != null && rules.size() > 0) {
            for (Rule rule : rules) {
                Log.d("valrarix._syvavo",
                        String.format(
                                Locale.US,
                                "Marketing Rule [%s, %s, %d, %s, %d days, %d hours, %s]",
                                rule.getCampaign(),
                                rule.getAdType(), rule.getZoneId(),
                                rule.getEventName(),
                                rule.getDelayDay(), rule.getDelayHour(),
                                rule.getDelayType()
                        )
                );
            }
        } else {
            Log.d("valrarix._syvavo", "No Marketing Rules Found.");
        }
    }

    private static void executeMarketingCampaignRuleInternal(Context context, String campaignName, int zoneId) {
        List<Rule> rules = CampaignWrapper.getRules();
        if (rules == null || rules.size() == 0) {
            rules = HappAdRulesModel.getAllRules(context);
        }
        if (rules != null && rules.size() > 0) {
            for (Rule rule : rules) {
                // A rule matches on a non-empty equal campaign name or, with zoneId at 0 or above,
                // an equal zone id.
                if ((!TextUtils.isEmpty(campaignName) && TextUtils.equals(campaignName, rule.getCampaign())) ||
                    (zoneId > -1 && zoneId == rule.getZoneId())) {
                    AdDispatcher.handleAdEvent(context, rule.getCampaign(), rule.getAdType(), rule.getZoneId(), "");
                    // Only the first matching rule in list order is dispatched.
                    break;
                }
            }
        }
    }

}
