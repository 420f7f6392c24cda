/*
 * Relays watch face status and weather between this device and connected nodes through the
 * Wearable APIs. Intent actions, status-request messages and peer connections set flags under the
 * instance lock and then call requestSync(). onSync takes a snapshot of those flags and clears
 * them. It publishes the running state as a data item and sends a weather request message to each
 * connected node. Incoming weather data items are written to the shared preferences, and a
 * WeatherUpdateTask is posted to the main thread.
 */
package syvavo.adidas.watch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import valrarix._engine30.EngineLog;
import valrarix._engine30.wear.WearableServiceBase;

import java.util.ArrayList;
import java.util.List;

public class WearableService extends WearableServiceBase {
    /**
     * Last known running state of WatchFaceService, published by onSync only when statusChanged is
     * set.
     */
    private boolean watchFaceRunning;
    /**
     * Pending flag: set whenever the status should be republished and cleared by onSync.
     */
    private boolean statusChanged;
    private boolean weatherRequested;
    /**
     * Null until onCreate runs; onDataItemChanged checks for this before posting.
     */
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
    protected void onSync(com.google.android.gms.common.api.GoogleApiClient googleApiClient) {
        boolean running, changed, weather;
        // Copying and clearing the flags in one locked block means a flag set by another thread
        // after the copy survives to the next sync. For example, a STOP that arrives during a
        // weather send leaves statusChanged true, so the next onSync publishes false.
        synchronized(this) {
            running = watchFaceRunning;
            changed = statusChanged;
            weather = weatherRequested;

            statusChanged = false;
            weatherRequested = false;
        }

        if (changed) {
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/adidas_watch_face_running");
            dataMapRequest.getDataMap().putBoolean("running", running);
            Wearable.DataApi.putDataItem(googleApiClient, dataMapRequest.asPutDataRequest());
        }

        if (weather) {
            // Ask every connected node for weather data
            List<String> nodeIds = new ArrayList<>();
            // await() blocks the syncing thread; if the query fails, nodeIds stays empty and no
            // message is sent.
            NodeApi.GetConnectedNodesResult nodesResult = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
            if (nodesResult.getStatus().isSuccess()) {
                for (Node node : nodesResult.getNodes()) {
                    nodeIds.add(node.getId());
                }
            }

            for (String node : nodeIds) {
                MessageApi.SendMessageResult result = Wearable.MessageApi
                            .sendMessage(googleApiClient, node, "/message/adidas_request_weather", null)
                            .await();
                // A failed send is only logged; weatherRequested was already cleared, so nothing
                // is resent until another request arrives.
                if (!result.getStatus().isSuccess()) {
                    EngineLog.log("Failed to send request weather data message to node [" + node + "]");
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // Messages on other paths are handled only by the base class.
        if (TextUtils.equals(messageEvent.getPath(), "/message/adidas_watch_face_request_status")) {
            checkWatchFaceRunning();
        }
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        // Each new peer triggers a fresh check, so the peer receives the current running state.
        checkWatchFaceRunning();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binding to the main looper makes posted WeatherUpdateTasks run on the main thread.
        handler = new Handler(getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null intent skips all three actions, and unknown actions fall through to the base
            // class.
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
    protected void onDataItemChanged(com.google.android.gms.wearable.DataItem event) {
        if (TextUtils.equals(event.getUri().getPath(), "/adidas_weather") ) {
            com.google.android.gms.wearable.DataMap map = com.google.android.gms.wearable.DataMapItem.fromDataItem(event).getDataMap();
            String condition = map.getString("condition");
            // DataMap.getInt returns 0 for a missing key, so an absent temperature is stored as 0.
            int temperatureF = map.getInt("temperaturef");
            int temperatureC = map.getInt("temperaturec");

            // Store the weather data in the shared preferences for the watch face
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("weather_data_condition", condition);
            editor.putInt("weather_data_temperaturef", temperatureF);
            editor.putInt("weather_data_temperaturec", temperatureC);
            // commit() writes synchronously, so the file is updated before the update task is
            // posted.
            editor.commit();

            // Before onCreate the values are still stored, but no update task is posted.
            if (handler != null) {
                handler.post(new WeatherUpdateTask(this));
            }
        }
    }

    final void checkWatchFaceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        boolean running = false;

        // Integer.MAX_VALUE asks for every running service; the watch face counts as running if
        // any service's class name matches WatchFaceService.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (TextUtils.equals(service.service.getClassName(), WatchFaceService.class.getName())) {
                running = true;
                break;
            }
        }

        synchronized(this) {
            // statusChanged is set even when the running state has not changed, so each check
            // republishes the state.
            statusChanged = true;
            watchFaceRunning = running;
        }

        requestSync();
    }
}
