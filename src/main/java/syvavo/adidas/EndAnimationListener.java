package syvavo.adidas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * The end screen is back in place: later updates of the same game over leave it there.
 */
class EndAnimationListener extends AnimatorListenerAdapter
{
  private final KickUpsActivity activity;

  EndAnimationListener(KickUpsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation)
  {
    activity.endAnimated = false;
  }
}
