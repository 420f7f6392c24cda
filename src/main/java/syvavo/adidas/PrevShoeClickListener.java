/*
 * Forwards a tap on its view to the activity's previousShoe, whichever view was tapped.
 */
package syvavo.adidas;

import android.view.View;

class PrevShoeClickListener implements View.OnClickListener
{
  private final KickUpsActivity activity;

  PrevShoeClickListener(KickUpsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    activity.previousShoe();
  }
}
