package valrarix._engine30;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

/**
 * Runs a renderer on a thread of its own: it owns the GL ES 2.0 context on the view's surface and,
 * while resumed and given a surface, draws a frame at most getRenderFrequencyMax times a second.
 * The view's calls come from the UI thread and are handed to the render thread in order; each frame
 * first takes up a change of the surface's size.
 */
public class RendererThread {
	private final BaseRenderer renderer;
	private final Runnable drawFrame = new Runnable() {
		public void run() {
			drawFrame();
		}
	};
	private HandlerThread thread;
	private Handler handler;
	private boolean paused = true;
	private EGLUtil.EGLSurfaceHolder surfaceHolder;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;

	public RendererThread(BaseRenderer renderer) {
		this.renderer = renderer;
	}

	public void start() {
		thread = new HandlerThread("RendererThread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/** Ends the thread once the renderer has let go of its resources. */
	public void finish() {
		handler.post(new Runnable() {
			public void run() {
				handler.removeCallbacks(drawFrame);
				renderer.onDestroy();
				releaseSurface();
				if (context != null) {
					EGL14.eglDestroyContext(display, context);
					context = null;
				}
				thread.quit();
			}
		});
	}

	public void onPause() {
		handler.post(new Runnable() {
			public void run() {
				paused = true;
				handler.removeCallbacks(drawFrame);
				renderer.onPause();
			}
		});
	}

	public void onResume() {
		handler.post(new Runnable() {
			public void run() {
				paused = false;
				renderer.onResume();
				drawFrame();
			}
		});
	}

	/**
	 * The view's surface is there: the renderer gets a GL context on it (a new one loads its
	 * resources again).
	 */
	public void onSurfaceCurrent(final EGLUtil.EGLSurfaceHolder holder) {
		handler.post(new Runnable() {
			public void run() {
				surfaceHolder = holder;
				if (context == null) {
					display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
					EGL14.eglInitialize(display, new int[1], 0, new int[1], 0);
					config = renderer.getConfigChooser().chooseConfig(display);
					context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
							new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
				}
				surface = holder.createWindowSurface(display, config);
				EGL14.eglMakeCurrent(display, surface, surface, context);
				renderer.onContextChangedInternal();
				drawFrame();
			}
		});
	}

	public void onSurfaceDestroyed(final EGLUtil.EGLSurfaceHolder holder) {
		handler.post(new Runnable() {
			public void run() {
				handler.removeCallbacks(drawFrame);
				releaseSurface();
				surfaceHolder = null;
			}
		});
	}

	private void releaseSurface() {
		if (surface != null) {
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, surface);
			surface = null;
		}
	}

	/**
	 * Draws one frame and, while resumed, schedules the next one a frame period after this one
	 * started.
	 */
	private void drawFrame() {
		handler.removeCallbacks(drawFrame);
		if (paused || surface == null) {
			return;
		}
		long start = SystemClock.uptimeMillis();
		EGL14.eglMakeCurrent(display, surface, surface, context);
		renderer.onSurfaceChanged(surfaceHolder.getWidth(), surfaceHolder.getHeight());
		if (renderer.surfaceWidth() > 0 && renderer.surfaceHeight() > 0) {
			renderer.onDrawFrame();
			EGL14.eglSwapBuffers(display, surface);
		}
		long period = (long) (1000f / renderer.getRenderFrequencyMax());
		handler.postDelayed(drawFrame, Math.max(1, period - (SystemClock.uptimeMillis() - start)));
	}
}
