/*
 * Runs the watch face and keeps WearableService informed of its lifecycle. The base class gets its
 * engine from createEngine() and its renderer through newRenderer(). onCreate and onDestroy each
 * start WearableService with a start or stop action, and WearableService uses these to publish the
 * running state. Preferences come from the same "WatchPrefs" file that WearableService fills with
 * weather data.
 */
package syvavo.adidas.watch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.wear.WatchFaceServiceBase;

public class WatchFaceService extends WatchFaceServiceBase {
    @Override
    public android.support.wearable.watchface.Gles2WatchFaceService.Engine createEngine() {
        return new WatchFaceEngine(this, this);
    }

    @Override
    protected BaseRenderer newRenderer() {
        // Delegates to createRenderer(), so overriding createRenderer changes the renderer the
        // base class receives.
        return createRenderer();
    }

    protected WatchFaceRenderer createRenderer() {
        return new WatchFaceRenderer();
    }

    @Override
    protected SharedPreferences getPreferences() {
        // Uses the same file name and mode as WearableService.getPreferences, so weather values
        // committed in that service are visible here; MODE_MULTI_PROCESS makes a later
        // getSharedPreferences call reload the file if another process changed it.
        return getSharedPreferences("WatchPrefs", Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(getApplicationContext(), WearableService.class);
        intent.setAction("syvavo.adidas.watch.NOTIFY_WATCH_FACE_START");
        // WearableService.onStartCommand handles this action by marking the status changed and
        // running, then requesting a sync.
        startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(getApplicationContext(), WearableService.class);
        intent.setAction("syvavo.adidas.watch.NOTIFY_WATCH_FACE_STOP");
        // The stop notice is sent after super.onDestroy(), and WearableService records running as
        // false.
        startService(intent);
    }

    @Override
    protected Class getWearableServiceClass() {
        return WearableService.class;
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each call builds a fresh engine through createEngine().
        return createEngine();
    }
}
