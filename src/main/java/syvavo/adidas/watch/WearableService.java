package syvavo.adidas.watch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.wearable.aa;
import com.google.android.gms.wearable.s;
import com.google.android.gms.wearable.t;
import com.google.android.gms.wearable.u;
import com.google.android.gms.wearable.w;
import com.google.android.gms.wearable.z;

import valrarix._engine30.EngineLog;
import valrarix._engine30.wear.WearableServiceBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps pending work as flags, set from intents, messages and peer events, and sends it on the
 * next onSync.
 */
public class WearableService extends WearableServiceBase {
    private boolean watchFaceRunning;
    private boolean statusChanged;
    private boolean weatherRequested;
    private Handler handler;

    public WearableService() {
        handler = null;
        watchFaceRunning = false;
        statusChanged = false;
        weatherRequested = false;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getSharedPreferences("WatchPrefs", Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);
    }

    @Override
    protected String getPreferencesPath() {
        return "/adidas_preferences";
    }

    @Override
    protected void onSync(com.google.android.gms.common.api.n googleApiClient) {
        boolean running, changed, weather;
        // Reading and clearing under one lock means a flag set during a sync is never lost between
        // the read and the clear; it waits for the next sync.
        synchronized(this) {
            running = watchFaceRunning;
            changed = statusChanged;
            weather = weatherRequested;

            statusChanged = false;
            weatherRequested = false;
        }

        // Sends only the latest state, so a start followed by a stop before one sync publishes
        // just false.
        if (changed) {
            z dataMapRequest = z.a("/adidas_watch_face_running");
            dataMapRequest.a().a("running", running);
            aa.a.a(googleApiClient, dataMapRequest.b());
        }

        // The request flag is already cleared, so a failed send is not retried until another
        // request arrives.
        if (weather) {
            // Ask every connected node for weather data
            List<String> nodeIds = new ArrayList<>();
            w nodesResult = (w) aa.d.a(googleApiClient).a();
            // If this check fails, nodeIds stays empty and no message goes out.
            if (nodesResult.b().e()) {
                for (u node : (List<u>) nodesResult.a()) {
                    nodeIds.add(node.a());
                }
            }

            for (String node : nodeIds) {
                s result = (s) aa.c
                            .a(googleApiClient, node, "/message/adidas_request_weather", null)
                            .a();
                if (!result.b().e()) {
                    EngineLog.log("Failed to send request weather data message to node [" + node + "]");
                }
            }
        }
    }

    @Override
    public void a(t messageEvent) {
        super.a(messageEvent);
        if (TextUtils.equals(messageEvent.a(), "/message/adidas_watch_face_request_status")) {
            checkWatchFaceRunning();
        }
    }

    @Override
    public void a(u peer) {
        super.a(peer);
        // Re-checks on every peer event so the peer is sent the current state.
        checkWatchFaceRunning();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, handler is null and onDataItemChanged skips posting WeatherUpdateTask.
        handler = new Handler(getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null, as when the system restarts the service; then only the base
        // handling runs.
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(), "syvavo.adidas.watch.NOTIFY_WATCH_FACE_START")) {
                synchronized (this) {
                    statusChanged = true;
                    watchFaceRunning = true;
                }
                requestSync();
            } else if (TextUtils.equals(intent.getAction(), "syvavo.adidas.watch.NOTIFY_WATCH_FACE_STOP")) {
                synchronized (this) {
                    statusChanged = true;
                    watchFaceRunning = false;
                }
                requestSync();
            } else if (TextUtils.equals(intent.getAction(), "syvavo.adidas.watch.REQUEST_WEATHER_DATA")) {
                synchronized (this) {
                    weatherRequested = true;
                }
                requestSync();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onDataItemChanged(com.google.android.gms.wearable.l event) {
        // Data items on any other path are ignored.
        if (TextUtils.equals(event.b().getPath(), "/adidas_weather") ) {
            com.google.android.gms.wearable.o map = com.google.android.gms.wearable.p.a(event).a();
            String condition = map.c("condition");
            int temperatureF = map.b("temperaturef");
            int temperatureC = map.b("temperaturec");

            // Store the weather data in the shared preferences for the watch face
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("weather_data_condition", condition);
            editor.putInt("weather_data_temperaturef", temperatureF);
            editor.putInt("weather_data_temperaturec", temperatureC);
            // commit() finishes the write before the task is posted, so the task reads the new
            // values.
            editor.commit();

            if (handler != null) {
                handler.post(new WeatherUpdateTask(this));
            }
        }
    }

    /**
     * Always flags a status change, so the current state is sent even when it did not change.
     */
    final void checkWatchFaceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        boolean running = false;

        // Integer.MAX_VALUE keeps the list from being cut short before WatchFaceService is
        // reached.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (TextUtils.equals(service.service.getClassName(), WatchFaceService.class.getName())) {
                running = true;
                break;
            }
        }

        synchronized(this) {
            statusChanged = true;
            watchFaceRunning = running;
        }

        requestSync();
    }
}
