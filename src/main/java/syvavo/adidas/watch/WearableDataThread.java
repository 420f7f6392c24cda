/*
 * Worker thread that waits for a check request, a new weather or shutdown, then handles each one
 * outside its lock. A check asks for the connected nodes and the data items, finds out whether a
 * watch face is running, marks the weather feed as requested or not in the service's shared set,
 * and has the service update its subscription. A weather without error is written as a data item
 * for the watch. checkData and checkNodeCount set the same flag.
 */
package syvavo.adidas.watch;

import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import valrarix._syvavo.data.Weather;

/**
 * WearableDataService's worker on the phone. On a check it reads whether a watch is connected and its
 * face running (the watch publishes /adidas_watch_face_running); while so, the watch requests the
 * weather feed, and each weather the feed brings is sent to the watch as /adidas_weather.
 */
public class WearableDataThread extends Thread {
	static final String FEED_WEATHER = "weather";

	private final WearableDataService service;
	private final GoogleApiClient googleApiClient;
	private boolean check = false;
	private boolean running = true;
	private Weather weather = null;

	public WearableDataThread(WearableDataService service) {
		super("WearableDataThread");
		this.service = service;
		googleApiClient = new GoogleApiClient(service);
		synchronized (service) {
			service.supportedFeeds.add(FEED_WEATHER);
		}
	}

	public synchronized void checkData() {
		check = true;
		notify();
	}

	public synchronized void checkNodeCount() {
		check = true;
		notify();
	}

	public synchronized void onStateChanged(Weather weather) {
		this.weather = weather;
		notify();
	}

	public synchronized void shutdown() {
		running = false;
		notify();
	}

	@Override
	public void run() {
		googleApiClient.connect();
		while (true) {
			boolean checking;
			Weather newWeather;
			synchronized (this) {
				// Requests that arrive while another is being handled are kept: their flags stay
				// set, so the next pass skips the wait. Several weathers that arrive between two
				// passes collapse into the last one.
				while (running && !check && weather == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt ends the thread the same way shutdown does.
						running = false;
					}
				}
				if (!running) {
					break;
				}
				checking = check;
				newWeather = weather;
				check = false;
				weather = null;
			}
			if (checking) {
				boolean watchFaceRunning = false;
				// await blocks until the answer arrives, which is why these calls run on this
				// worker thread.
				if (!Wearable.NodeApi.getConnectedNodes(googleApiClient).await().getNodes().isEmpty()) {
					DataItemBuffer items = Wearable.DataApi.getDataItems(googleApiClient).await();
					try {
						for (DataItem item : items) {
							if (TextUtils.equals(item.getUri().getPath(), "/adidas_watch_face_running")) {
								// The results are OR-ed, so any single item that reports running
								// is enough.
								watchFaceRunning |= DataMapItem.fromDataItem(item).getDataMap().getBoolean("running");
							}
						}
					} finally {
						items.release();
					}
				}
				synchronized (service) {
					// The feed is removed first and then added back only if a face is running, so
					// the set ends up in exactly one of the two states.
					service.requestedFeeds.remove(FEED_WEATHER);
					if (watchFaceRunning) {
						service.requestedFeeds.add(FEED_WEATHER);
					}
				}
				service.updateWeatherSubscription(false);
			}
			if (newWeather != null && !newWeather.error) {
				PutDataMapRequest request = PutDataMapRequest.create("/adidas_weather");
				request.getDataMap().putString("condition", newWeather.condition);
				request.getDataMap().putInt("temperaturef", newWeather.temperatureF);
				request.getDataMap().putInt("temperaturec", newWeather.temperatureC);
				Wearable.DataApi.putDataItem(googleApiClient, request.asPutDataRequest());
			}
		}
		googleApiClient.disconnect();
	}
}
