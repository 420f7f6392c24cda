package syvavo.adidas;

import android.view.View;

/**
 * Leaves the game for the start screen: the end screen slides away and the start screen comes back.
 */
class QuitClickListener implements View.OnClickListener
{
  private final KickUpsActivity activity;
  private final Renderer renderer;

  QuitClickListener(KickUpsActivity activity, Renderer renderer)
  {
    this.activity = activity;
    this.renderer = renderer;
  }

  @Override
  public void onClick(View view)
  {
    activity.endScreen.animate().translationX(activity.endScreen.getWidth()).alpha(0.0F).setListener(null);
    activity.endAnimated = true;
    activity.startScreen.setVisibility(View.VISIBLE);
    activity.startScreen.animate().alpha(1.0F);
    renderer.quitGame();
  }
}
