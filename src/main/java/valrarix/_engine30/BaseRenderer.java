/*
 * Base class for OpenGL renderers: it owns a RenderManager, tracks surface size and viewport
 * offsets, and offers empty hooks for input, sensor, battery and display events that subclasses
 * override. The host calls onSurfaceChanged() and onContextChangedInternal() as the GL surface
 * changes. Both reapply glViewport with the stored offsets and size, then call the subclass hooks
 * onSizeChanged() and onContextChanged(). Because the constructor reads AppContext.getContext(),
 * AppContext.setContext() must run before any renderer is built.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Bitmap;

import valrarix._engine20.RenderManager;

public abstract class BaseRenderer implements BatteryCheckTask.BatteryCheckListener
{  
    private int surfaceWidth;
    private int surfaceHeight;
    private int surfaceOffsetX = 0;
    private int surfaceOffsetY = 0;
    /**
     * Set by the first surface or context callback. Until then setViewportOffsets only stores the
     * offsets, and they are applied with the next viewport call.
     */
    private boolean hasGLContext = false;
    private boolean isPreview = true;
    private boolean isWearApp = false;
    private boolean isRoundDisplay = false;
    private boolean usesLowBitAmbientMode = false;

    protected final Context context;
    protected final RenderManager rm;
    
    @Deprecated
    public BaseRenderer( Context context )
    {
    	// The argument is ignored; the context comes from AppContext, as in the no-argument
    	// constructor.
    	this();
    }
    
    public BaseRenderer()
    {
    	context = AppContext.getContext();
        rm = new RenderManager( this, context );
    }

    public abstract void onDrawFrame();

    /**
     * Releases the meshes, textures and shaders held by the RenderManager.
     */
    public void onDestroy()
    {
        rm.meshManager.unload();
        rm.texManager.unload();
        rm.shaderManager.unload();
    }
    
    public void onPause()
    {
    }
    
    public void onResume()
    {
    }

    public void setPreview( boolean aIsPreview )
    {
        isPreview = aIsPreview;
    }
    
    public void setWearApp( boolean aIsWearApp )
    {
        isWearApp = aIsWearApp;
    }
    
    public void setRoundDisplay( boolean aIsRoundDisplay )
    {
        isRoundDisplay = aIsRoundDisplay;
    }
    
    public void setLowBitAmbientMode( boolean aUsesLowBitAmbientMode )
    {
        usesLowBitAmbientMode = aUsesLowBitAmbientMode;
    }
    
    public void setViewportOffsets( int x, int y )
    {
        boolean hasChanged = ( surfaceOffsetX != x || surfaceOffsetY != y );
        surfaceOffsetX = x;
        surfaceOffsetY = y;
        
        if ( hasGLContext && hasChanged )
        {
        	// Reapplied only when an offset actually changed and a GL context exists, so repeated
        	// calls with the same values issue no GL call.
        	GL20.gl.glViewport( surfaceOffsetX, surfaceOffsetY, surfaceWidth, surfaceHeight );
        }
    }
    
    public void onContextChanged()
    {
    }
    
    public final GL20ConfigChooser getConfigChooser()
    {
        return createConfigChooser();
    }
    
    public final void onContextChangedInternal()
    {
    	hasGLContext = true;
    	// The RenderManager is notified before the viewport is set and before the subclass hook
    	// runs.
    	rm.onContextChanged();
    	GL20.gl.glViewport( surfaceOffsetX, surfaceOffsetY, surfaceWidth, surfaceHeight );
    	onContextChanged();
    }
    
    public final void onSurfaceChanged( int width, int height )
    {
    	// A callback with an unchanged size does nothing, so onSizeChanged() fires only on real
    	// changes.
    	if ( width != surfaceWidth || height != surfaceHeight )
    	{
    		Utility.logD( "BaseRenderer.onSurfaceChanged( " + width + ", " + height + " )" );
    		surfaceWidth = width;
    		surfaceHeight = height;
    		hasGLContext = true;
    		GL20.gl.glViewport( surfaceOffsetX, surfaceOffsetY, surfaceWidth, surfaceHeight );
    		onSizeChanged();
    	}
    }
    
    public float getRenderFrequencyMax()
    {
    	return 1080;
    }
    
    public void onAccelerometerChanged( Vector3 sensorAccelGravity, Vector3 sensorAccelImpulse )
    {
    }
    
    public void onShakeEvent()
    {
    }
    
    public void onOffsetsChanged( float xOffset, float yOffset )
    {
    }
    
    public void onOffsetsDeltaChanged( float xOffsetDelta, float yOffsetDelta )
    {
    }
    
    public void onSimulatedOffsetsChanged( float xOffset, float yOffset )
    {
    }
    
    public void onSimulatedOffsetsDeltaChanged( float xOffsetDelta, float yOffsetDelta )
    {
    }
    
    public void onOrientationChanged( float absPitch )
    {
    }
    
    public void onCompassChanged( float azimuth, float pitch, float roll )
    {
    }

    public void onTouch( float xValue, float yValue, int touchCount )
    {
    }
    
    public void onMultiTouch( float xValue, float yValue, int touchCount, int index )
    {
    }
    
    @Override
    public void onBatteryChanged( float batteryLevel, boolean isCharging )
    {
    }
    
    public void onPhoneBatteryChanged( float batteryLevel, boolean isCharging )
    {
    }
    
    public void onAmbientModeChanged( boolean inAmbientMode )
    {
    }
    
    public void onWallpaperSet()
    {
    }
 
    protected void onSizeChanged()
    {
    }
    
    protected GL20ConfigChooser createConfigChooser()
    {
        return new GL20ConfigChooser();
    }

    public final int surfaceWidth()         { return surfaceWidth; }
    public final int surfaceHeight()        { return surfaceHeight; }
    /**
     * Width divided by height, e.g. 1920 by 1080 gives about 1.78. Before the first surface change
     * both are 0, and the float division gives NaN.
     */
    public final float surfaceAspectRatio() { return (float)surfaceWidth / (float)surfaceHeight; }
    public final int surfaceOffsetX()       { return surfaceOffsetX; }
    public final int surfaceOffsetY()       { return surfaceOffsetY; }
    protected final boolean isLandscape()   { return surfaceWidth() > surfaceHeight(); } 
    /**
     * A square surface counts as portrait, since isLandscape needs the width to be strictly
     * greater than the height.
     */
    protected final boolean isPortrait()    { return !isLandscape(); }  
    public boolean isPreview()              { return isPreview; }
    public boolean isWearApp()              { return isWearApp; }
    public boolean isRoundDisplay()         { return isRoundDisplay; }
    public boolean usesLowBitAmbientMode()  { return usesLowBitAmbientMode; }
    
    public Bitmap getScreenshot()
    {
        // Captures the full surface from 0,0, without the viewport offsets.
        return Utility.glScreenshot( 0, 0, surfaceWidth(), surfaceHeight() );
    }
}
