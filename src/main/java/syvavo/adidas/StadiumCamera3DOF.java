/*
 * Camera whose destination pose follows the device orientation sensor. It stays at the current
 * path position, looks along (0, 0, -1) rotated by the sensor matrix, and uses an up vector picked
 * from the display rotation and then rotated the same way. setOrientationSensor must be called
 * before the first update, because updateDest reads the sensor without a null check. The display
 * is fetched once at construction through AppContext.
 */
package syvavo.adidas;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import valrarix._engine30.AppContext;
import valrarix._engine30.Matrix4;

public class StadiumCamera3DOF extends StadiumCamera {
	private DeviceOrientationSensor orientationSensor = null;
	private final Matrix4 orientationMatrix = new Matrix4();
	private final Display display;
	
    public StadiumCamera3DOF() {
    	final WindowManager wm = (WindowManager)AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
    	 display = wm.getDefaultDisplay();  
    }
    
    public void setOrientationSensor(DeviceOrientationSensor s) {
    	orientationSensor = s;
    }
    
    @Override
    protected void updateDest() {
		orientationSensor.getMatrix(orientationMatrix);
    	destPosition.set(pathPosition);
		destTarget.set(0, 0, -1);
		orientationMatrix.vectorMultiply(destTarget, destTarget);
		destTarget.add(pathPosition);

        final int rotation = display.getRotation();
		// Up follows the screen's rotation: at ROTATION_90 it starts as +x, and at ROTATION_270 as
		// -x, before the sensor rotation is applied.
		switch (rotation) {
		case Surface.ROTATION_0:
			destUp.set(0.0f, 1.0f, 0.0f);
			break;
		case Surface.ROTATION_90:
			destUp.set(1.0f, 0.0f, 0.0f);
			break;
		case Surface.ROTATION_180:
			destUp.set(0.0f, -1.0f, 0.0f);
			break;
		case Surface.ROTATION_270:
			destUp.set(-1.0f, 0.0f, 0.0f);
			break;
		}
		orientationMatrix.vectorMultiply(destUp, destUp);
    }
}
