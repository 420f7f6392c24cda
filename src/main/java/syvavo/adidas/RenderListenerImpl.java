package syvavo.adidas;

/**
 * Marks the activity ready (Start then begins a game) once the renderer has drawn, on the UI thread.
 */
class RenderListenerImpl implements RenderListener
{
  private final KickUpsActivity activity;

  RenderListenerImpl(KickUpsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReady()
  {
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        activity.ready = true;
      }
    });
  }
}
