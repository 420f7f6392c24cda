/*
 * Picks and runs a device orientation source that keeps a 4x4 rotation matrix for other threads to
 * copy. createSensor tries DeviceOrienationSensorFine first and falls back to the
 * accelerometer-and-magnetometer subclass when isAvailable reports that the first one's sensor
 * types are not all present. resume registers one shared listener for every listed type, and pause
 * unregisters it. The listener passes only events of those types to the subclass hook, which
 * writes matrix. getMatrix copies matrix under its own lock, so subclasses must write it inside
 * synchronized (matrix).
 */
package syvavo.adidas;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import valrarix._engine30.AppContext;
import valrarix._engine30.Matrix4;

public abstract class DeviceOrientationSensor {
	private final int[] sensorTypes;
	
	protected final Matrix4 matrix = new Matrix4();
	
	private Listener listener = new Listener();
	private boolean paused = true;
	
	public static DeviceOrientationSensor createSensor() {
		DeviceOrientationSensor sensor = new DeviceOrienationSensorFine();
		if(!sensor.isAvailable()) {
			sensor = new DeviceOrientationSensorCoarse();
		}
		return sensor;
	}

	public final boolean isAvailable() {
		final SensorManager sensorManager = getSensorManager();

		boolean isAvailable;
		// Stops at the first type with no default sensor and returns false; an empty type list
		// counts as available.
		for(int typeIndex = 0; typeIndex < sensorTypes.length; typeIndex++) {
			final int type = sensorTypes[typeIndex];
			
			final Sensor sensor = sensorManager.getDefaultSensor(type);
			
			isAvailable = sensor != null;
			if(!isAvailable) {
				return false;
			}
		}
		return true;
	}
	
	public final void pause() {
		// The paused flag turns repeated pause or resume calls into no-ops, so focus changes can
		// call them freely.
		if(!paused) {
			final SensorManager sensorManager = getSensorManager();
			sensorManager.unregisterListener(listener);
			paused = true;
		}
	}
	
	public final void resume() {
		// Each listed type is delivered at the fastest rate, and paused is cleared only after all
		// types have been registered.
		if(paused) {
			final SensorManager sensorManager = getSensorManager();
			
			for(int typeIndex = 0; typeIndex < sensorTypes.length; typeIndex++) {
				final int type = sensorTypes[typeIndex];
				sensorManager.registerListener(listener, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_FASTEST);
			}
			paused = false;
		}
	}

	public final void getMatrix(Matrix4 dest) {
		synchronized (matrix) {
			dest.set(matrix);
		}
	}
	
	protected DeviceOrientationSensor(int[] sensorTypes) {
		this.sensorTypes = sensorTypes;
	}
	
	protected abstract void onSensorChanged(SensorEvent event);
	
	private static SensorManager getSensorManager() {
		return (SensorManager)AppContext.getContext().getSystemService(Context.SENSOR_SERVICE);
	}
	
	private class Listener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			int typeIndex = 0;
			for(; typeIndex < sensorTypes.length; typeIndex++) {
				final int type = sensorTypes[typeIndex];
				if(event.sensor.getType() == type) {
					DeviceOrientationSensor.this.onSensorChanged(event);
					break;
				}
			}
		}
	}
}
