/*
 * Forwards a tap on its view to the activity's nextShoe, whichever view was tapped.
 */
package syvavo.adidas;

import android.view.View;

class NextShoeClickListener implements View.OnClickListener
{
  private final KickUpsActivity activity;

  NextShoeClickListener(KickUpsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    activity.nextShoe();
  }
}
