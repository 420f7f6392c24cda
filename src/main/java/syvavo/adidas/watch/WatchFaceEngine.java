package syvavo.adidas.watch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.wearable.watchface.Gles2WatchFaceService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * The watch face's engine: it draws with the service's renderer, gives it the weather stored in the
 * service's preferences, and asks WearableService for fresh weather whenever the face is shown.
 */
public class WatchFaceEngine extends Gles2WatchFaceService.Engine {
	/** The engines drawing now, on the main thread; WeatherUpdateTask hands them new weather. */
	static final ArrayList<WatchFaceEngine> engines = new ArrayList<WatchFaceEngine>();

	private final Context context;
	private final WatchFaceService service;
	public WatchFaceRenderer renderer;

	public WatchFaceEngine(Context context, WatchFaceService service) {
		service.super();
		this.context = context;
		this.service = service;
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		renderer = (WatchFaceRenderer) service.newRenderer();
		renderer.setWearApp(true);
		renderer.setPreview(isPreview());
		engines.add(this);
		updateWeather(service.getPreferences());
	}

	@Override
	public void onDestroy() {
		engines.remove(this);
		renderer.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onGlContextCreated() {
		renderer.onContextChangedInternal();
	}

	@Override
	public void onGlSurfaceCreated(int width, int height) {
		renderer.onSurfaceChanged(width, height);
	}

	@Override
	public void onDraw() {
		renderer.onDrawFrame();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			renderer.onResume();
			Intent intent = new Intent(context, service.getWearableServiceClass());
			intent.setAction("syvavo.adidas.watch.REQUEST_WEATHER_DATA");
			context.startService(intent);
		} else {
			renderer.onPause();
		}
	}

	void updateWeather(SharedPreferences prefs) {
		renderer.setWeather(prefs.getString("weather_data_condition", null),
				prefs.getInt("weather_data_temperaturef", 0), prefs.getInt("weather_data_temperaturec", 0));
		invalidate();
	}
}
