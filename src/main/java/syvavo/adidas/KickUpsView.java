/*
 * SurfaceView that owns one Renderer and a RenderThread that drives it, both created by initialize
 * from either constructor. Surface lifecycle events reach the game through a SurfaceCallback added
 * to the holder, while the hosting activity controls the thread through startGame, pauseGame,
 * resumeGame and destroyGame.
 */
package syvavo.adidas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class KickUpsView extends SurfaceView
{
  valrarix._engine30.RenderThread gameThread;
  
  final valrarix._engine30.GlobalTime frameTimer = new valrarix._engine30.GlobalTime();
  
  private Renderer renderer;
  
  public KickUpsView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize();
  }

  public KickUpsView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initialize();
  }

  /**
   * Reads AppContext.getContext, so AppContext must be set before the layout is inflated. Each
   * view builds its own analytics tracker and hands it to the Renderer.
   */
  private void initialize()
  {
    Tracker tracker = GoogleAnalytics.getInstance(valrarix._engine30.AppContext.getContext())
        .newTracker("UA-00000000-0");
    renderer = new Renderer(valrarix._engine30.AppContext.getContext(), tracker);
    gameThread = new valrarix._engine30.RenderThread(renderer);
    SurfaceCallback callback = new SurfaceCallback(this);
    getHolder().addCallback(callback);
  }
  
  public void startGame()
  {
    gameThread.start();
  }
  
  public void destroyGame()
  {
    gameThread.requestExit();
  }
  
  public void pauseGame()
  {
    gameThread.onPause();
  }

  public void resumeGame()
  {
    gameThread.onResume();
  }

  public Renderer getRenderer()
  {
    return renderer;
  }
}
