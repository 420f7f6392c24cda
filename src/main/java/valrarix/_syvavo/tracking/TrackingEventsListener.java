/*
 * Callbacks from Tracking: wallpaper and widget variants fire once per kind, and onTrackFirstRun
 * and onTrackDailyUsage fire only when neither kind had already been tracked for that period.
 */
package valrarix._syvavo.tracking;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public interface TrackingEventsListener {

    public void onTrackFirstRun(Context context, Tracker tracker);
    public void onTrackFirstWallpaperRun(Context context, Tracker tracker);
    public void onTrackFirstWidgetRun(Context context, Tracker tracker);
    public void onTrackDailyUsage(Context context, Tracker tracker);
    public void onTrackDailyWallpaperUsage(Context context, Tracker tracker);
    public void onTrackDailyWidgetUsage(Context context, Tracker tracker);
}
