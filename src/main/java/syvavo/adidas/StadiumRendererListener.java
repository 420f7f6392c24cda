package syvavo.adidas;

/**
 * What the stadium's renderer asks of the screen that shows it (GameActivity): to resume its
 * rendering and sensor, as a game begins again, or to pause them, as a game ends. Called on the
 * render thread or the UI thread.
 */
public interface StadiumRendererListener
{
	void onResumeRequested();

	void onPauseRequested();
}
