package syvavo.adidas.watch;

import android.content.SharedPreferences;

/**
 * Hands the weather that WearableService has just stored to the watch faces drawing now.
 */
public class WeatherUpdateTask implements Runnable {
	private final WearableService service;

	public WeatherUpdateTask(WearableService service) {
		this.service = service;
	}

	@Override
	public void run() {
		SharedPreferences prefs = service.getPreferences();
		for (WatchFaceEngine engine : WatchFaceEngine.engines) {
			engine.updateWeather(prefs);
		}
	}
}
