/*
 * Loads an XML campaign configuration from the app's assets and turns it into Rule and Schedule
 * objects, plus a banner zone id and campaign. The asset name comes from the "campaign_file" entry
 * of the "keys" preferences; each public getter reads that name, runs the pull parser, then
 * converts the raw string containers the parse collected. Parsing fills static lists and flags
 * that every caller shares, so each parse replaces the lists an earlier call built. Banner values
 * are also written to the "banner_prefs" preferences, so a later banner lookup whose value is
 * already stored skips parsing.
 */
package com.syvavo.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.user.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static and unsynchronized, so every caller in the process shares one set of
 * parsed lists, section flags and banner values.
 */
public class CampaignWrapper {

    // Schedules
    public static final String SCHDULES_ROOT = "schedules";
    /**
     * Read from the rules and schedules start tags; Boolean.parseBoolean turns a missing attribute
     * into false, which leaves that section disabled.
     */
    public static final String ENABLED_ATTR_NAME = "enabled";
    /**
     * The campaign and zone_id tag names are shared by rules, schedules and banners; the parser
     * tells them apart only by which section flag is set.
     */
    public static final String SCHEDULE_CAMPAIGN = "campaign";
    public static final String SCHEDULE_ZONE_ID = "zone_id";
    public static final String SCHEDULE_AD_TYPE = "ad_type";
    public static final String SCHEDULE_TYPE = "type";
    public static final String SCHEDULE_DAY = "day";
    /**
     * The hour and min texts are combined into one minute count in getSchedules().
     */
    public static final String SCHEDULE_HOUR_NEW = "hour";
    public static final String SCHEDULE_MIN = "min";
    /**
     * Reading this tag is what appends the current schedule container to the list, so it has to be
     * the last child of each schedule element.
     */
    public static final String SCHEDULE_IS_ACTIVE = "is_active";
    // Hour tag used by older config files
    public static final String SCHEDULE_HOUR_OLD = "time";




    // Rules
    public static final String RULES_ROOT = "rules";
    public static final String RULE_CAMPAIGN = "campaign";
    public static final String RULE_DELAY_MIN = "delay_min";
    public static final String RULE_DELAY_DAY = "delay_day";
    public static final String RULE_DELAY_HOUR = "delay_hour";
    public static final String RULE_DELAY_TYPE = "delay_type";
    public static final String RULE_ZONE_ID = "zone_id";
    /**
     * Same tag text as SCHEDULE_AD_TYPE; the active section flag decides which container receives
     * it.
     */
    public static final String RULE_ADD_TYPE = "ad_type";
    public static final String RULE_TRESH_HOLD_TYPE = "thresh_hold_type";
    public static final String RULE_TRESH_HOLD_VALUE = "thresh_hold_value";
    public static final String RULE_EVENT_NAME = "event_name";
    /**
     * Reading this tag is what appends the current rule container to ruleList, so it has to come
     * last in each rule element.
     */
    public static final String RULE_IS_EXECUTED = "is_executed";

    // Banners
    public static final String BANNER_CAMPAIGN = "campaign";

    public static final String BANNER_ZONE_ID = "zone_id";



    /**
     * A tag name, not an attribute: its text goes to User.setSource from any section, as long as
     * no earlier branch in the parser matched the tag.
     */
    public static final String DISTRIBUTION_CHANNEL_ATTR_NAME = "source";
    /**
     * Preferences file that caches the banner campaign and zone id under the BANNER_CAMPAIGN and
     * BANNER_ZONE_ID keys.
     */
    public static final String BANNER_PREFS = "banner_prefs";
    /**
     * Set once by getPrefs from the first Context it receives.
     */
    private static SharedPreferences prefs;

    private static final String KEYS_SHARED_PREF = "keys";

    /**
     * Section flags set when text follows a rules, schedules or banner start tag; each such branch
     * sets all three, leaving exactly one true, and they are not reset between parses.
     */
    private static boolean ruletrigger;
    private static boolean scheduletrigger;
    private static boolean bannerTrigger;
    /**
     * Raw per-element strings from the latest parse; both lists are recreated at the start of
     * every parse of a non-null stream.
     */
    private static List<RuleContainer> ruleList;
    private static List<ScheduleContainer> scheduleList;
    /**
     * Set from the enabled attribute; not cleared between parses, so a file without the section
     * tag keeps the value from the previous parse.
     */
    private static boolean areRulesEnabled = false;
    private static boolean areSchedulesEnabled = false;

    /**
     * Asset name stored by each public getter before it triggers a parse.
     */
    private static String campaignConfigFile = "";
    /**
     * One shared banner holder; the banner getters overwrite its fields from preferences before
     * deciding whether to parse.
     */
    private static BannerContainer bContainer = new BannerContainer();

    /**
     * Returns null, not an empty list, when no file name is stored, rules are disabled, or no rule
     * converts.
     */
    public static List<Rule> getRules(final Context ctx) {
        List<Rule> rulesList = null;

        campaignConfigFile = getPrefs(ctx).getString("campaign_file", "");
        if (!campaignConfigFile.equalsIgnoreCase("")) {
            parseXmlConfig(ctx);

            if (areRulesEnabled) {
                rulesList = getRules();
            }
        }

        return rulesList;
    }

    /**
     * Converts the containers from the last parse without reading the file again; returns null if
     * there were none or every one failed to convert.
     */
    public static List<Rule> getRules() {
        List<Rule> rulesToInitialisze = null;

        if (ruleList != null && ruleList.size() > 0) {

            for (RuleContainer rl : ruleList) {
                // is_executed can't be null here, because a container is added to ruleList only
                // after its is_executed text has been read.
                boolean temp = rl.is_executed.equalsIgnoreCase("true") ? true : false;
                // Any number format failure, such as a missing delay_day, zone_id or
                // thresh_hold_value, drops only this rule and the loop moves on.
                try {
                // Delay in minutes is delay_min plus delay_hour times 60, so min "30" and hour "2"
                // give 150; delay_day is passed to Rule separately.
                int delay = 0;
                if (rl.delay_min != null && !rl.delay_min.equalsIgnoreCase("")) {
                    delay = delay + Integer.parseInt(rl.delay_min);
                }
                if (rl.delay_hour != null && !rl.delay_hour.equalsIgnoreCase("")) {
                    delay = delay + (Integer.parseInt(rl.delay_hour) * 60) ;
                }



                    Rule rule = new Rule(rl.campaign, delay, Integer.parseInt(rl.delay_day),
                            rl.delay_type, Integer.parseInt(rl.zone_id), rl.add_type,
                            rl.thresh_hold_type, Integer.parseInt(rl.thresh_hold_value), rl.event_name, temp);

                    if (rulesToInitialisze == null) {
                        rulesToInitialisze = new ArrayList<Rule>();
                    }

                    rulesToInitialisze.add(rule);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        return rulesToInitialisze;
    }

    /**
     * Same flow as getRules(Context): null when there is no file name, schedules are disabled, or
     * nothing converts.
     */
    public static List<Schedule> getSchedules(final Context ctx) {
        List<Schedule> schedulesList = null;
        campaignConfigFile = getPrefs(ctx).getString("campaign_file".toString(), "");
        if (!campaignConfigFile.equalsIgnoreCase("")) {
            parseXmlConfig(ctx);

            if (areSchedulesEnabled) {
                schedulesList = getSchedules();
            }

        }
        return schedulesList;
    }

    /**
     * Needs scheduleList from a prior parse; called before any parse, the loop would throw
     * NullPointerException on the null list.
     */
    public static List<Schedule> getSchedules() {
        List<Schedule> schedulesToInitialisze = null;

        for (ScheduleContainer sl : scheduleList) {
            // is_active is always set for listed containers, because reading it is what adds them
            // to scheduleList.
            boolean temp = sl.is_active.equalsIgnoreCase("true") ? true : false;
            try {
            // Time in minutes is hour times 60 plus min, so hour "14" and min "30" give 870; a
            // missing hour makes parseInt throw and the schedule is skipped.
            int time = Integer.parseInt(sl.hour) * 60;

            if (sl.min != null && !sl.min.equalsIgnoreCase("")) {
                time = time + Integer.parseInt(sl.min);
            }
                // An unrecognised or missing day name reaches Schedule as -1 from getCalenderDay.
                Schedule schedule = new Schedule(sl.campaign, Integer.parseInt(sl.zone_id), sl.ad_type,
                        sl.type, getCalenderDay(sl.day), time, temp);


                if (schedulesToInitialisze == null) {
                    schedulesToInitialisze = new ArrayList<Schedule>();
                }

                schedulesToInitialisze.add(schedule);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return schedulesToInitialisze;
    }

    /**
     * Returns the zone id cached in banner_prefs, or parses the asset to find and store it; -1
     * means no zone id or a non-numeric one.
     */
    public static int getBannerZoneID(final Context ctx) {
        // With a null default, parseXmlConfig(Context) skips opening any asset when no file name
        // is stored.
        campaignConfigFile = getPrefs(ctx).getString("campaign_file".toString(), null);
        bContainer.zone_id = ctx.getSharedPreferences(BANNER_PREFS, Context.MODE_PRIVATE).getString(BANNER_ZONE_ID, "");
        if (bContainer.zone_id.equalsIgnoreCase("")) {
            // A parse triggered here also rebuilds ruleList and scheduleList and runs the source
            // tag handling again.
            parseXmlConfig(ctx);
        }
        int id = -1;
        if (bContainer != null && bContainer.zone_id != null && !bContainer.zone_id.equalsIgnoreCase("")) {
            try {
                id = Integer.parseInt(bContainer.zone_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    /**
     * Returns the cached campaign or parses the asset to find one; the result is an empty string
     * when neither the cache nor the file supplies it.
     */
    public static String getBannerCampaign(final Context ctx) {
        campaignConfigFile = getPrefs(ctx).getString("campaign_file".toString(), null);
        bContainer.campaign = ctx.getSharedPreferences(BANNER_PREFS, Context.MODE_PRIVATE).getString(BANNER_CAMPAIGN, "");
        if (bContainer.campaign.equalsIgnoreCase("")) {
            parseXmlConfig(ctx);
        }
        if (bContainer != null && bContainer.campaign != null) {
            return bContainer.campaign;
        } else {
            return null;
        }
    }

    /**
     * Later calls ignore ctx and reuse the preferences object from the first call.
     */
    private static SharedPreferences getPrefs(final Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(KEYS_SHARED_PREF, Context.MODE_PRIVATE);
        }
        return prefs;
    }


    /**
     * Maps an English day name, ignoring case, to a Calendar constant, e.g. "monday" gives
     * Calendar.MONDAY (2); null, empty or unknown names give -1.
     */
    private static int getCalenderDay(String day) {
        if (day != null && !day.equalsIgnoreCase("")) {
            if (day.equalsIgnoreCase("SUNDAY")) {
                return Calendar.SUNDAY;
            } else if (day.equalsIgnoreCase("MONDAY")) {
                return Calendar.MONDAY;
            } else if (day.equalsIgnoreCase("TUESDAY")) {
                return Calendar.TUESDAY;
            } else if (day.equalsIgnoreCase("WEDNESDAY")) {
                return Calendar.WEDNESDAY;
            } else if (day.equalsIgnoreCase("THURSDAY")) {
                return Calendar.THURSDAY;
            } else if (day.equalsIgnoreCase("FRIDAY")) {
                return Calendar.FRIDAY;
            } else if (day.equalsIgnoreCase("SATURDAY")) {
                return Calendar.SATURDAY;
            }
        }
        return -1;
    }

    /**
     * Opens the asset named by campaignConfigFile; if it can't be opened, the error is printed and
     * the lists from any earlier parse stay as they were.
     */
    private static void parseXmlConfig(final Context ctx) {
        if (campaignConfigFile != null && !campaignConfigFile.equalsIgnoreCase("")) {
            InputStream is = null;
            try {
                is = ctx.getAssets().open(campaignConfigFile);
                parseXmlConfig(ctx, is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        // Runs in finally, so the asset stream is closed whether or not parsing
                        // got through.
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Walks the events once, with currentConfigKey holding the tag whose text comes next. A null
     * stream changes nothing; otherwise both lists are replaced first, and after a parse error
     * whatever was collected before it is kept.
     */
    public static void parseXmlConfig(final Context ctx, final InputStream is) {
        if(is != null) {

            XmlPullParserFactory pullParserFactory;
            RuleContainer rContainer = null;
            ScheduleContainer sContainer = null;
            ruleList = new ArrayList<RuleContainer>();
            scheduleList = new ArrayList<ScheduleContainer>();

            try {
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();

                // A null encoding lets the parser detect the encoding from the stream itself.
                parser.setInput(is, null);

                int eventType = parser.getEventType();
                String currentConfigKey = null;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentConfigKey = parser.getName();

                        // Only the enabled flags come from start-tag attributes; every other value
                        // is taken when a text event follows its tag.
                        if (currentConfigKey.equalsIgnoreCase(RULES_ROOT)) {
                            areRulesEnabled = Boolean.parseBoolean(parser.getAttributeValue(null, ENABLED_ATTR_NAME));
                        } else if (currentConfigKey.equalsIgnoreCase(SCHDULES_ROOT)) {
                            areSchedulesEnabled = Boolean.parseBoolean(parser.getAttributeValue(null, ENABLED_ATTR_NAME));
                        }
                    } else if (eventType == XmlPullParser.TEXT) {

                        // Whitespace between tags also arrives as text from next(), which is how
                        // tags holding no text of their own, such as rules or rule, reach their
                        // branch.
                        if (currentConfigKey != null) {
                            if (currentConfigKey.equalsIgnoreCase(RULES_ROOT)) {
                                ruletrigger = true;
                                scheduletrigger = false;
                                bannerTrigger = false;
                            } else if (currentConfigKey.equalsIgnoreCase(SCHDULES_ROOT)) {
                                ruletrigger = false;
                                scheduletrigger = true;
                                bannerTrigger = false;
                            } else if (currentConfigKey.equalsIgnoreCase("rule")) {
                                // A fresh container starts at each rule tag; the leaf tags that
                                // follow fill its fields until is_executed lists it.
                                rContainer = new RuleContainer();
                            } else if (currentConfigKey.equalsIgnoreCase("schedule")) {
                                sContainer = new ScheduleContainer();
                            } else if (currentConfigKey.equalsIgnoreCase("banner")) {
                                ruletrigger = false;
                                scheduletrigger = false;
                                bannerTrigger = true;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_CAMPAIGN) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {
                                    rContainer.campaign = parser.getText();
                                }
                                // Clearing the key stops the whitespace after the closing tag from
                                // matching again and overwriting the value just read.
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_DELAY_MIN) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.delay_min = parser.getText();
                                }
                                currentConfigKey = null;

                            } else if (currentConfigKey.equalsIgnoreCase(RULE_DELAY_HOUR) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.delay_hour = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_DELAY_DAY) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.delay_day = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_DELAY_TYPE) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.delay_type = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_ZONE_ID) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.zone_id = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_ADD_TYPE) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.add_type = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_TRESH_HOLD_TYPE) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.thresh_hold_type = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_TRESH_HOLD_VALUE) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.thresh_hold_value = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_EVENT_NAME) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.event_name = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(RULE_IS_EXECUTED) && ruletrigger) {

                                if (ruletrigger && rContainer != null) {

                                    rContainer.is_executed = parser.getText();

                                    // The container is listed only here, so a rule without
                                    // is_executed never reaches ruleList.
                                    ruleList.add(rContainer);
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(SCHEDULE_CAMPAIGN) && scheduletrigger) {

                                if (sContainer != null) {

                                    sContainer.campaign = parser.getText();
                                }
                                currentConfigKey = null;

                            } else if (currentConfigKey.equalsIgnoreCase(SCHEDULE_ZONE_ID) && scheduletrigger) {

                                if (sContainer != null) {
                                    sContainer.zone_id = parser.getText();

                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(SCHEDULE_AD_TYPE) && scheduletrigger) {

                                if (sContainer != null) {

                                    sContainer.ad_type = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(SCHEDULE_TYPE) && scheduletrigger) {

                                if (sContainer != null) {

                                    sContainer.type = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(SCHEDULE_DAY) && scheduletrigger) {

                                if (sContainer != null) {
                                    sContainer.day = parser.getText();

                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(SCHEDULE_HOUR_NEW) || (currentConfigKey.equalsIgnoreCase(SCHEDULE_HOUR_OLD) && scheduletrigger)) {
                                // We are checking the hour tag is equal to hour meaning it's the configuration file supports new tag
                                // If not it will check for time tag which will be there in old config file
                                if (sContainer != null) {
                                    sContainer.hour = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(SCHEDULE_MIN) && scheduletrigger) {

                                if (sContainer != null) {

                                    sContainer.min = parser.getText();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(SCHEDULE_IS_ACTIVE) && scheduletrigger) {

                                if (sContainer != null) {

                                    sContainer.is_active = parser.getText();

                                    // The schedule is listed only when is_active is read, so one
                                    // without it never reaches scheduleList.
                                    scheduleList.add(sContainer);
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(BANNER_CAMPAIGN) && bannerTrigger) {

                                if (bContainer != null) {

                                    bContainer.campaign = parser.getText();


                                    // commit() writes synchronously, so the cached value is in
                                    // place before a banner getter reads banner_prefs again.
                                    ctx.getSharedPreferences(BANNER_PREFS, Context.MODE_PRIVATE).edit().putString(BANNER_CAMPAIGN, bContainer.campaign).commit();
                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(BANNER_ZONE_ID) && bannerTrigger) {

                                if (bContainer != null) {

                                    bContainer.zone_id = parser.getText();


                                    ctx.getSharedPreferences(BANNER_PREFS, Context.MODE_PRIVATE).edit().putString(BANNER_ZONE_ID, bContainer.zone_id).commit();

                                }
                                currentConfigKey = null;
                            } else if (currentConfigKey.equalsIgnoreCase(DISTRIBUTION_CHANNEL_ATTR_NAME)) {

                                // Accepted in any section, but reached only when no earlier branch
                                // consumed the tag.
                                String distChan = parser.getText();
                                User.setSource(ctx, distChan);
                                currentConfigKey = null;
                            }

                        }
                    }

                    // next() moves to the following event; END_DOCUMENT ends the loop.
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Schedule values are kept as raw text; numbers and the day are converted in getSchedules().
     */
    private static class ScheduleContainer {

        public String campaign;
        public String zone_id;
        public String ad_type;
        public String type;
        public String day;
        public String hour;
        public String min;
        public String is_active;

    }

    /**
     * Filled either by the parser or from banner_prefs by the banner getters.
     */
    private static class BannerContainer {
        public String zone_id;
        public String campaign;

    }

    /**
     * Raw rule text; getRules() parses the numeric fields and drops the rule if any of them fails.
     */
    private static class RuleContainer {
        public String campaign;
        public String zone_id;
        public String add_type;
        public String thresh_hold_type;
        public String thresh_hold_value;
        public String delay_min;
        public String delay_hour;
        public String delay_day;
        public String delay_type;
        public String event_name;
        public String is_executed;
    }

}
