package valrarix._engine20;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import valrarix._engine30.AppContext;
import valrarix._engine30.BaseRenderer;

/**
 * Live wallpaper service whose engines draw with a renderer made by createRenderer. Each engine
 * owns a GL ES 2.0 context on its surface and, while visible, draws a frame at most
 * getRenderFrequencyMax times a second on the service's main thread.
 */
public abstract class BaseWallpaperService<R extends BaseRenderer> extends android.service.wallpaper.WallpaperService {
	protected abstract R createRenderer();

	@Override
	public void onCreate() {
		super.onCreate();
		// Renderers take their context from AppContext.
		AppContext.setContext(this);
	}

	public class BaseWallpaperEngine extends Engine {
		public R renderer;
		private final Handler handler = new Handler();
		private final Runnable drawFrame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private boolean visible = false;
		private EGLDisplay display;
		private EGLContext context;
		private EGLSurface surface;

		public BaseWallpaperEngine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			renderer = createRenderer();
			renderer.setPreview(isPreview());
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(drawFrame);
			renderer.onDestroy();
			super.onDestroy();
		}

		/**
		 * A new surface gets a new GL context: the renderer loads its resources again.
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			EGL14.eglInitialize(display, new int[1], 0, new int[1], 0);
			EGLConfig config = renderer.getConfigChooser().chooseConfig(display);
			context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
					new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
			surface = EGL14.eglCreateWindowSurface(display, config, holder, new int[] { EGL14.EGL_NONE }, 0);
			EGL14.eglMakeCurrent(display, surface, surface, context);
			renderer.onContextChangedInternal();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			EGL14.eglMakeCurrent(display, surface, surface, context);
			renderer.onSurfaceChanged(width, height);
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			handler.removeCallbacks(drawFrame);
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, surface);
			EGL14.eglDestroyContext(display, context);
			surface = null;
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			if (visible) {
				renderer.onResume();
				drawFrame();
			} else {
				handler.removeCallbacks(drawFrame);
				renderer.onPause();
			}
		}

		/**
		 * Draws one frame and, while visible, schedules the next one a frame period after this one
		 * started.
		 */
		private void drawFrame() {
			handler.removeCallbacks(drawFrame);
			if (!visible || surface == null || renderer.surfaceWidth() == 0) {
				return;
			}
			long start = SystemClock.uptimeMillis();
			EGL14.eglMakeCurrent(display, surface, surface, context);
			renderer.onDrawFrame();
			EGL14.eglSwapBuffers(display, surface);
			long period = (long) (1000f / renderer.getRenderFrequencyMax());
			handler.postDelayed(drawFrame, Math.max(0, period - (SystemClock.uptimeMillis() - start)));
		}
	}
}
