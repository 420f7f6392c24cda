package valrarix._engine30;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * Chooses an EGL config for GL ES 2.0 with a colour buffer of at least RGB 565 and a 16-bit depth
 * buffer. Gives null when the display has none.
 */
public class GL20ConfigChooser {
	private static final int[] ATTRIBUTES = {
			EGL14.EGL_RED_SIZE, 5, EGL14.EGL_GREEN_SIZE, 6, EGL14.EGL_BLUE_SIZE, 5, EGL14.EGL_DEPTH_SIZE, 16,
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };

	public EGLConfig chooseConfig(EGLDisplay display) {
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		EGL14.eglChooseConfig(display, ATTRIBUTES, 0, configs, 0, 1, count, 0);
		return count[0] > 0 ? configs[0] : null;
	}
}
