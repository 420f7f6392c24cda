package syvavo.adidas;

/**
 * What the kick-ups renderer tells its activity: its first frame is drawn, so a game can start.
 */
public interface RenderListener
{
  void onReady();
}
