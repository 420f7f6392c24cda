/*
 * Stand-in for the wearable support library's OpenGL ES 2 watch-face service and its engine; the
 * watch and its GPU are the host, absent here. Like the live wallpaper's engine, the engine makes a
 * GL ES 2.0 context on its surface and draws a frame on invalidate() while visible; the watch's
 * once-a-minute time tick calls onTimeTick().
 */
package android.support.wearable.watchface;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class Gles2WatchFaceService extends WallpaperService {
	public class Engine extends WallpaperService.Engine {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable draw = new Runnable() {
			public void run() {
				draw();
			}
		};
		private final Runnable tick = new Runnable() {
			public void run() {
				onTimeTick();
				handler.postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
			}
		};
		private boolean visible;
		private EGLDisplay display;
		private EGLContext context;
		private EGLSurface surface;

		/** A GL context was made: the renderer loads its resources. */
		public void onGlContextCreated() {
		}

		public void onGlSurfaceCreated(int width, int height) {
		}

		/** Draws one frame into the current GL surface. */
		public void onDraw() {
		}

		public void onTimeTick() {
			invalidate();
		}

		/** Asks for a frame. */
		public void invalidate() {
			handler.removeCallbacks(draw);
			handler.post(draw);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			EGL14.eglInitialize(display, new int[1], 0, new int[1], 0);
			EGLConfig[] config = new EGLConfig[1];
			EGL14.eglChooseConfig(display, new int[] { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE }, 0,
					config, 0, 1, new int[1], 0);
			context = EGL14.eglCreateContext(display, config[0], EGL14.EGL_NO_CONTEXT,
					new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
			surface = EGL14.eglCreateWindowSurface(display, config[0], holder, new int[] { EGL14.EGL_NONE }, 0);
			EGL14.eglMakeCurrent(display, surface, surface, context);
			onGlContextCreated();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			EGL14.eglMakeCurrent(display, surface, surface, context);
			onGlSurfaceCreated(width, height);
			invalidate();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			handler.removeCallbacks(draw);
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
			handler.removeCallbacks(tick);
			if (visible) {
				invalidate();
				handler.postDelayed(tick, 60000 - System.currentTimeMillis() % 60000);
			}
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(draw);
			handler.removeCallbacks(tick);
			super.onDestroy();
		}

		private void draw() {
			if (visible && surface != null) {
				EGL14.eglMakeCurrent(display, surface, surface, context);
				onDraw();
				EGL14.eglSwapBuffers(display, surface);
			}
		}
	}
}
