/*
 * Wraps the stadium renderer in a SurfaceView: both constructors build a StadiumRenderer and the
 * RendererThread that drives it, and register surface callbacks. The host forwards its lifecycle
 * to onCreate, onPause, onResume and onDestroy, which pass straight to the thread, and it reaches
 * the renderer through getRenderer to configure it.
 */
package syvavo.adidas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import valrarix._engine30.AppContext;
import valrarix._engine30.EGLUtil;
import valrarix._engine30.RendererThread;

public class StadiumView extends SurfaceView {

	private RendererThread rendererThread;
	private StadiumRenderer renderer;
	

	/**
	 * One final holder is reused for every surface event, so the thread always receives the same
	 * object across surface recreation.
	 */
	private final EGLUtil.EGLSurfaceHolder eglSurfaceHolder = new EGLUtil.EGLSurfaceHolder();
	
	public StadiumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public StadiumView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * This is the only place the thread is started.
	 */
	public void onCreate() {
		rendererThread.start();
	}
	
	public void onDestroy() {
		rendererThread.finish();
	}
	
	public void onPause() {
		rendererThread.onPause();
	}
	
	public void onResume() {
		rendererThread.onResume();
	}
	
	public StadiumRenderer getRenderer() { return renderer; }
	
	/**
	 * Runs from both constructors, so renderer, thread and callbacks exist before any lifecycle or
	 * surface call arrives.
	 */
	private void initialize() {
		Tracker TRACKER = GoogleAnalytics.getInstance(AppContext.getContext()).newTracker("UA-00000000-0");
		renderer = new StadiumRenderer(AppContext.getContext(), TRACKER);
		rendererThread = new RendererThread(renderer);
		
		SurfaceHolder.Callback callbacks = new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Notify the renderer thread that the surface is gone.
				rendererThread.onSurfaceDestroyed(eglSurfaceHolder);
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Tells the EGL library to latch onto this surface.
				eglSurfaceHolder.setSurface(holder);
				// The surface is set on the holder first, so the thread is handed a holder already
				// bound to it.
				rendererThread.onSurfaceCurrent(eglSurfaceHolder);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				eglSurfaceHolder.onSurfaceResized(width, height);
			}
		};
		
		SurfaceHolder holder = getHolder();
		holder.addCallback(callbacks);
	}
}
