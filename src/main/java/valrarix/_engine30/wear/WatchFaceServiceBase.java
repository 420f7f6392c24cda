package valrarix._engine30.wear;

import android.content.SharedPreferences;
import android.support.wearable.watchface.Gles2WatchFaceService;

import valrarix._engine30.AppContext;
import valrarix._engine30.BaseRenderer;

/**
 * A watch face: a wallpaper service on the watch whose engine, made by createEngine(), draws with the renderer
 * that newRenderer() makes, from the preferences that getPreferences() opens. The wearable service
 * that getWearableServiceClass() names talks to the phone for it.
 */
public abstract class WatchFaceServiceBase extends Gles2WatchFaceService {
	/** The watch face engine. */
	public abstract Engine createEngine();

	protected abstract BaseRenderer newRenderer();

	protected abstract SharedPreferences getPreferences();

	protected abstract Class getWearableServiceClass();

	@Override
	public void onCreate() {
		super.onCreate();
		// Renderers take their context from AppContext.
		AppContext.setContext(this);
	}
}
