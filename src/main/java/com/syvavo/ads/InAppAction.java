/*
 * Turns named user events into ad trigger broadcasts, or holds them until the configuration
 * finishes loading. While no config update is in progress, Rule.addCount returns the rules for the
 * event and one broadcast goes out per rule; during an update the event is appended to a
 * comma-separated list in the "user_events" preferences, and a listener replays that list once
 * loading completes.
 */
package com.syvavo.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.config.OnConfigLoadListener;
import com.syvavo.ads.model.Rule;

import java.util.List;

public class InAppAction {
    private static final String SHARED_PREF_NAME = "user_events";
    private static final String QUEUED_EVENT_LIST_PREF_NAME = "event_list";

    public static void registerUserAction(final Context ctx , final String eventName) {
        if(!ConfigLoader.IS_UPDATING_CONFIG) {
            List<Rule> rules = Rule.addCount(ctx, eventName);

            if(rules != null && rules.size() > 0) {
                for(Rule nextRule : rules) {
                    if(nextRule != null) {
                        // Each rule gets its own intent: a host that delivers the sent intent
                        // itself would otherwise hand every receiver the last rule's extras.
                        // setPackage keeps the broadcast inside this app.
                        Intent triggerAdIntent = new Intent("com.syvavo.ads.event.Trigger");

                        triggerAdIntent.putExtra("campaign", nextRule.getCampaign()).putExtra("adType", nextRule.getAdType()).putExtra("zoneId", nextRule.getZoneId());
                        triggerAdIntent.setPackage(ctx.getPackageName());
                        ctx.sendBroadcast(triggerAdIntent);
                    }
                }
            }
        } else {
            queueEvents(ctx, eventName);

            // Each call made during an update registers another listener with ConfigLoader.
            ConfigLoader.registerConfigLoadListener(ctx, new OnConfigLoadListener() {
                @Override
                public void onConfigLoadComplete(Context ctx) {
                    emptyEventQueue(ctx);
                }
            });
        }
    }

    /**
     * Builds the list by appending, so "open" then "buy" stores "open,buy"; a name containing a
     * comma would be replayed as separate events.
     */
    private static void queueEvents(final Context ctx , final String eventName) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        String eventListStr = prefs.getString(QUEUED_EVENT_LIST_PREF_NAME, "");

        if(!eventListStr.equalsIgnoreCase("")) {
            eventListStr += ",";
        }

        eventListStr += eventName;

        prefs.edit().putString(QUEUED_EVENT_LIST_PREF_NAME, eventListStr).commit();
    }

    /**
     * Replays each stored name through registerUserAction, then clears the list; an empty stored
     * string splits into a single empty element, which is skipped.
     */
    private static void emptyEventQueue(final Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        String eventListStr = prefs.getString(QUEUED_EVENT_LIST_PREF_NAME, "");

        String[] eventList = eventListStr.split(",");

        if(eventList != null && eventList.length > 0) {
            for(String eventName : eventList) {
                if(!eventName.equalsIgnoreCase("")) {
                    registerUserAction(ctx, eventName);
                }
            }

            prefs.edit().putString(QUEUED_EVENT_LIST_PREF_NAME, "").commit();
        }
    }
}
