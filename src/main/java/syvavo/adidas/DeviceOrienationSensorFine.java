/*
 * Converts rotation-vector sensor readings into an axis-angle rotation written into the inherited
 * matrix.
 */
package syvavo.adidas;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import valrarix._engine30.Vector3;

public class DeviceOrienationSensorFine extends DeviceOrientationSensor {
    private final Vector3 axis = new Vector3();
    private float angle = 0;

    protected DeviceOrienationSensorFine() {
        super(new int[] { Sensor.TYPE_ROTATION_VECTOR });
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        axis.set(event.values[0], event.values[1], event.values[2]);
        // The vector's length is the sine of half the rotation angle, so the angle is twice its
        // arcsine; a length of 0.5 gives 60 degrees.
        angle = (float)Math.toDegrees(2.f * Math.asin(axis.magnitude()));
        axis.normalize();

        synchronized (matrix) {
            matrix.createRotation(angle, axis);
        }
    }
}
