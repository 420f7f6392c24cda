package syvavo.adidas;

import android.view.View;

/**
 * The end screen slides away (the next game over brings it back) and a new game begins.
 */
class RestartClickListener implements View.OnClickListener
{
  private final KickUpsActivity activity;
  private final Renderer renderer;

  RestartClickListener(KickUpsActivity activity, Renderer renderer)
  {
    this.activity = activity;
    this.renderer = renderer;
  }

  @Override
  public void onClick(View view)
  {
    activity.endScreen.animate().translationX(activity.endScreen.getWidth()).alpha(0.0F).setListener(null);
    activity.endAnimated = true;
    renderer.startGame();
  }
}
