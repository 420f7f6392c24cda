package syvavo.adidas;

import valrarix._engine30.Logger;

/**
 * The activity's games-service listener: logs how a sign-in ended.
 */
class GpgListenerImpl implements GpgListener
{
  final KickUpsActivity activity;

  GpgListenerImpl(KickUpsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onSignInSucceeded()
  {
    Logger.log("KickUps: GPG signed in");
  }

  @Override
  public void onSignInFailed()
  {
    Logger.log("KickUps: GPG sign-in failed");
  }
}
