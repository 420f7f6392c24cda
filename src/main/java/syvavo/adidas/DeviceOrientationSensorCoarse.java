/*
 * Builds the orientation matrix from accelerometer and magnetic field readings, smoothing each
 * over time. The first reading of each type is copied into its own array. Once both arrays exist,
 * each later reading of either type is blended into its stored array, and a new rotation matrix is
 * written into the shared matrix under its lock.
 */
package syvavo.adidas;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import valrarix._engine30.Matrix4;

public class DeviceOrientationSensorCoarse extends DeviceOrientationSensor {
	private final float[] m = new float[16];
	private float[] gravity;
	private float[] geomagnetic;
		
	protected DeviceOrientationSensorCoarse() {
		super(new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD });
	}

	@Override
	protected void onSensorChanged(SensorEvent event) {
		final float[] values;

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			gravity = prepare(gravity, event.values);
			values = gravity;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			geomagnetic = prepare(geomagnetic, event.values);
			values = geomagnetic;
			break;
		default:
			return;
		}
		
		if (gravity != null && geomagnetic != null) {
			synchronized (matrix) {
				// Before the rotation matrix is rebuilt, the new reading is blended into the
				// stored array of its own type. On the first reading the stored array is an exact
				// copy of it, so the blend changes nothing.
				exponentialSmoothing(event.values, values, 0.1f);
				SensorManager.getRotationMatrix(m, null, gravity, geomagnetic);
				
				// The matrix has to be transposed.
				Matrix4.transposeM(matrix._m, 0, m, 0);
			}
		}
	}
	
	private static float[] exponentialSmoothing(float[] input, float[] output, float alpha) {
		if ( output == null ) {
			return input;
		}
		
		for ( int i = 0; i < input.length; i++) {
			// With alpha 0.1, a stored 9.0 and a new 10.0 give 9.0 + 0.1 * 1.0 = 9.1.
			output[i] = output[i] + alpha * (input[i] - output[i]);
		}
		
		return output;
	}
	
	private static float[] prepare(float[] dest, float[] source) {
		if (dest == null) {
			dest = new float[source.length];
			System.arraycopy(source, 0, dest, 0, source.length);
		}
		return dest;
	}
}
