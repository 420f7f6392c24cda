package valrarix._engine30.wear;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import valrarix._engine30.AppContext;
import valrarix._engine30.BaseRenderer;

/**
 * The phone's settings screen of a watch face: a preview of the face, drawn by the renderer that
 * createRenderer() makes, and the manager that createManager() makes to talk to the watch.
 */
public abstract class WatchFaceSettingsActivity extends Activity {
	protected BaseRenderer renderer;
	protected WatchFaceManager manager;
	protected GLSurfaceView preview;

	protected abstract BaseRenderer createRenderer();

	protected abstract WatchFaceManager createManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Renderers take their context from AppContext.
		AppContext.setContext(this);
		renderer = createRenderer();
		renderer.setPreview(true);
		renderer.setWearApp(true);
		preview = new GLSurfaceView(this);
		preview.setEGLContextClientVersion(2);
		preview.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				renderer.onContextChangedInternal();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				renderer.onSurfaceChanged(width, height);
			}

			public void onDrawFrame(GL10 gl) {
				renderer.onDrawFrame();
			}
		});
		setContentView(preview);
		manager = createManager();
		manager.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		preview.onResume();
	}

	@Override
	protected void onPause() {
		preview.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		manager.onDestroy();
		super.onDestroy();
	}
}
