package syvavo.adidas;

import android.view.View;

/**
 * Once the renderer is ready, the start screen fades away and a game begins.
 */
class StartClickListener implements View.OnClickListener
{
  private final KickUpsActivity activity;
  private final Renderer renderer;

  StartClickListener(KickUpsActivity activity, Renderer renderer)
  {
    this.activity = activity;
    this.renderer = renderer;
  }

  @Override
  public void onClick(View view)
  {
    if (activity.ready)
    {
      activity.startScreen.animate().alpha(0.0F).withEndAction(new Runnable()
      {
        @Override
        public void run()
        {
          activity.startScreen.setVisibility(View.GONE);
        }
      });
      renderer.startGame();
    }
  }
}
