package syvavo.adidas;

/**
 * The sign-in asked for by the achievements button: once signed in, the achievements are shown.
 */
class AchievementsListener extends GpgListenerImpl
{
  AchievementsListener(KickUpsActivity activity)
  {
    super(activity);
  }

  @Override
  public void onSignInSucceeded()
  {
    super.onSignInSucceeded();
    activity.showAchievements();
  }
}
