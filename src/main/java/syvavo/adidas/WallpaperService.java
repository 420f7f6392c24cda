/*
 * Hosts the live wallpaper. The service starts push notifications, listens to its preferences file
 * and creates the renderer and engine. Each engine forwards scroll offsets, presses and moves,
 * accelerometer readings remapped to the current display rotation, and device orientation to the
 * renderer. Accelerometer and orientation listening start in the engine's onCreate and stop in its
 * onDestroy.
 */
package syvavo.adidas;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.xtify.sdk.api.XtifySDK;

import valrarix._engine20.BaseWallpaperService;
import valrarix._engine30.Utility;

public final class WallpaperService extends BaseWallpaperService<IsolatedRenderer> implements SharedPreferences.OnSharedPreferenceChangeListener {
	Context _context = null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		XtifySDK.start(getApplicationContext(), "YOUR_XTIFY_APP_KEY", "developer@mail.example");
		XtifySDK.enableNotification(getApplicationContext());
		
		// Set up a shared preference listener
		SharedPreferences prefs = this.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this); 
        
        // A null key runs the handler once at start-up, so current values apply before any change
        // arrives.
        onSharedPreferenceChanged(prefs, null);
	}
	
	public void onDestroy() {
		super.onDestroy();
		XtifySDK.disableNotification(getApplicationContext());
	}

	@Override
	protected IsolatedRenderer createRenderer() {
		return new IsolatedRenderer(this);
	}
	
	@Override
	public Engine onCreateEngine() {
        return new WallpaperEngine(this);
    }
	
	/**
	 * Static, so these hold the latest raw accelerometer reading shared across all engine
	 * instances.
	 */
	private static long lastMotionUpdate = 0;
	private static float lastMotionX = 0.0f;
	private static float lastMotionY = 0.0f;
	private static float lastMotionZ = 0.0f;
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	
	private final class WallpaperEngine extends BaseWallpaperEngine implements SensorEventListener {
		
		private boolean pref_usesensor = true;
		private int accelerometerState = 0;
		
		WallpaperEngine(Context context) {
			super();
			// Stores the context in the outer service field that the sensor and orientation code
			// read.
			_context = context;
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			FlurryAgent.onStartSession(_context, "YOUR_FLURRY_API_KEY");
			setTouchEventsEnabled(true);
			setAccelerometer(true);
			_display = ((WindowManager)_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			orientationListener = new OrientationListener(_context);
			orientationListener.start();
		}
		
		@Override
		public void onDestroy() {
			FlurryAgent.onEndSession(_context);
			super.onDestroy();
			setAccelerometer(false);
			orientationListener.stop();
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Scroll offsets are ignored in the preview, so only the installed wallpaper pans.
			if (!this.isPreview()) {
				renderer.onOffsetsChanged(xOffset, yOffset);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			
			if (event != null) {
				// Only press and move reach the renderer; up, cancel and other actions are
				// dropped.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					renderer.onTouch(event.getX(), event.getY(), MotionEvent.ACTION_DOWN);
					break;
				case MotionEvent.ACTION_MOVE:
					renderer.onTouch(event.getX(), event.getY(), MotionEvent.ACTION_MOVE);
					break;
				}
			}
		}
		
		public void onSensorChanged(SensorEvent event) {
			if (event != null) {
				SensorManager sensorManager = (SensorManager)_context.getSystemService(Context.SENSOR_SERVICE);
				Sensor mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// Filters to events from the default accelerometer, since this listener is
				// registered only for that sensor.
				if (event.sensor == mAccelerometer) {
					if(event.values != null && event.values.length > 2 && renderer != null) {
						long theTime = event.timestamp;
						float accelX = event.values[0];
						float accelY = event.values[1];
						float accelZ = event.values[2];
						
						lastMotionX = accelX;
						lastMotionY = accelY;
						lastMotionZ = accelZ;
						lastMotionUpdate = theTime;
						
						// Map device axes to screen axes for the current display rotation.
						int screen_rotation = Utility.getDisplayRotation(_display);
						// For each rotation, the axes are swapped or negated so the renderer gets
						// screen-relative gravity. Rotation 1, for example, sends (y, -x, -z). Any
						// value other than 0 to 3 sends nothing.
						if (screen_rotation == 0) {
							renderer.onAccelerationChange(-accelX, -accelY, -accelZ);
						} else if (screen_rotation == 1) {
							renderer.onAccelerationChange(accelY, -accelX, -accelZ);
						} else if (screen_rotation == 2) {
							renderer.onAccelerationChange(accelX, accelY, -accelZ);
						} else if (screen_rotation == 3) {
							renderer.onAccelerationChange(-accelY, accelX, -accelZ);
						}
					}
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
		private Display _display;

		// Accelerometer Enable/Disable
		void setAccelerometer(boolean on) {
			{
				SensorManager sensorManager = (SensorManager)_context.getSystemService(Context.SENSOR_SERVICE);
				Sensor mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// The counter pairs each register with one unregister, so a repeated enable or
				// disable does nothing.
				if (accelerometerState > 0 && !on) {
					accelerometerState--;
					sensorManager.unregisterListener(this, mAccelerometer);
				} else if (accelerometerState <= 0 && on) {
					accelerometerState++;
					sensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
		
		private class OrientationListener extends OrientationEventListener {
			private boolean isEnabled = false;
			
			OrientationListener(Context aContext) {
				super(aContext, SensorManager.SENSOR_DELAY_NORMAL);
			}

			@Override
			public void onOrientationChanged(int orientation) {
				// Unknown orientation is reported as 0.
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
					renderer.onOrientationChange(0);
				} else {
					if (OrientationEventListener.ORIENTATION_UNKNOWN != orientation) {
						renderer.onOrientationChange(orientation);
					}
				}
			}
			
			public void start() {
				if (this.canDetectOrientation() && pref_usesensor) {
					orientationListener.enable();
					isEnabled = true;
				}
			}
			
			public void stop() {
				orientationListener.disable();
				isEnabled = false;
			}
			
			/**
			 * Brings the listener in line with pref_usesensor, starting or stopping it only when
			 * its state differs.
			 */
			public void updateStatus() {
				if (!pref_usesensor) {
					if (isEnabled) {
						stop();
					}
				} else {
					if (!isEnabled) {
						start();
					}
				}
			}
		};
		
		private OrientationListener orientationListener;
	}
}
