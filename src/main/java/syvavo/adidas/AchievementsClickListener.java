/*
 * Forwards a tap on its view to the activity's showAchievements, whichever view was tapped.
 */
package syvavo.adidas;

import android.view.View;

class AchievementsClickListener implements View.OnClickListener
{
  private final KickUpsActivity activity;

  AchievementsClickListener(KickUpsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    activity.showAchievements();
  }
}
