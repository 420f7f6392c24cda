package valrarix._engine30;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.SurfaceHolder;

/**
 * What the render thread needs of EGL for a view's surface.
 */
public class EGLUtil {

	/**
	 * A view's surface and its size as the view reports them; the render thread makes its EGL
	 * window surface from it and polls the size.
	 */
	public static class EGLSurfaceHolder {
		private volatile SurfaceHolder surfaceHolder;
		private volatile int width;
		private volatile int height;

		public void setSurface(SurfaceHolder surfaceHolder) {
			this.surfaceHolder = surfaceHolder;
		}

		public void onSurfaceResized(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config) {
			return EGL14.eglCreateWindowSurface(display, config, surfaceHolder, new int[] { EGL14.EGL_NONE }, 0);
		}
	}
}
