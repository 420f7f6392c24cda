package syvavo.adidas;

import android.view.View;

/**
 * Shows the leaderboard the scores go to; signed out, it signs in first and shows it once signed in.
 */
class LeaderboardsClickListener implements View.OnClickListener
{
  private final KickUpsActivity activity;

  LeaderboardsClickListener(KickUpsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    if (GpgHelper.isSignedIn())
    {
      GpgHelper.showLeaderboard(activity, "CgkInKLm7MgWEAIQBw");
    }
    else
    {
      GpgHelper.signIn(activity, new SignInListener(activity)
      {
        @Override
        public void onSignInSucceeded()
        {
          super.onSignInSucceeded();
          onClick(view);
        }
      });
    }
  }
}
