/*
 * Runs a wallpaper renderer inside an ordinary activity so its drawing can be tried without
 * installing it as a live wallpaper. onCreate loads the test layout, gives the five home buttons
 * one shared listener and the settings button another, then asks the subclass for a renderer and
 * adds it, wrapped in a surface view, to the layout. Pause, resume and destroy are passed on to
 * that view, so it must be built in onCreate before any of them run.
 */
package valrarix._engine20;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

/** This is a test activity that is meant to simulate the wallpaper layout.
 * The renderer is placed in a view of the layout, and buttons change
 * the offsets of the renderer as if switching home screens.
 * 
 * We're just using this to give us a quick way to debug the live wallpaper
 * before we actually have to deploy it.
 */

public abstract class BaseWallpaperTestActivity extends Activity {
	private RendererSurfaceView rendererView;
	/**
	 * Shared with ButtonHomeSimListener, which sends offsets straight to the renderer rather than
	 * through the view.
	 */
	private BaseRenderer renderer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testactivitylayout);
        
        ButtonHomeSimListener homeSimListener = new ButtonHomeSimListener();
        ButtonSettingsListener settingsListener = new ButtonSettingsListener();

        
        Button button = (Button) findViewById(R.id.button_1);
        button.setOnClickListener(homeSimListener);
        
        button = (Button) findViewById(R.id.button_2);
        button.setOnClickListener(homeSimListener);
        
        button = (Button) findViewById(R.id.button_3);
        button.setOnClickListener(homeSimListener);
        
        button = (Button) findViewById(R.id.button_4);
        button.setOnClickListener(homeSimListener);
        
        button = (Button) findViewById(R.id.button_5);
        button.setOnClickListener(homeSimListener);

        button = (Button) findViewById(R.id.button_settings);
        button.setOnClickListener(settingsListener);

        
        this.renderer = this.createRenderer();
        rendererView = new RendererSurfaceView(this.getApplicationContext(), renderer);
        LinearLayout gamelayout = (LinearLayout) findViewById(R.id.gamesurfaceview);
        gamelayout.addView(rendererView);
    	// The view's own onCreate is called only after it has been added to the layout.
    	rendererView.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	rendererView.onDestroy();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	rendererView.onPause();
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	rendererView.onResume();
    }
    
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // Back finishes the activity; every other key goes to the default handler, but true is
        // returned in all cases, so its result is not used.
        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	    		Log.v("KF Engine", "Test activity exiting!");
	        	finish();
	            break;

	        default:
	        	super.onKeyDown(keyCode, ev);
		}
		return true;
    }
    
    
    /**
     * With this default the settings button does nothing; a subclass returns its settings activity
     * class to enable it.
     */
    protected Class<?> getSettingsClass()
    {
    	return null;
    }
    
    
    protected abstract BaseRenderer createRenderer();
    

    // Button handler which sets offset
    private class ButtonHomeSimListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        	// The x offsets step by 0.225 from 0.05 to 0.95, so button 3 gives 0.5, the middle
        	// screen; the y offset is always 0, and any other view id is ignored.
        	int viewId = v.getId();
        	if (viewId == R.id.button_1) {
        		renderer.onOffsetsChanged(0.05f, 0);
        	}
        	else if (viewId == R.id.button_2) {
        		renderer.onOffsetsChanged(0.275f, 0);
        	}
        	else if (viewId == R.id.button_3) {
        		renderer.onOffsetsChanged(0.5f, 0);
        	}
        	else if (viewId == R.id.button_4) {
        		renderer.onOffsetsChanged(0.725f, 0);
        	}
        	else if (viewId == R.id.button_5) {
        		renderer.onOffsetsChanged(0.95f, 0);
        	}
        }
    }
    
    // Button handler which launches settings
    private class ButtonSettingsListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        	Class<?> c = getSettingsClass();
        	
        	// Starts the settings screen only when a subclass has supplied a class.
        	if(c != null)
        	{
	        	Intent i = new Intent(BaseWallpaperTestActivity.this, c);
	        	startActivity(i);
        	}
        }
    }
}
