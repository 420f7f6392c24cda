/*
 * Callback interface that passes a single Weather value to a feed listener.
 */
package valrarix._syvavo.datafeed;

import valrarix._syvavo.data.Weather;
import valrarix._datafeed.DataFeedListener;

public interface WeatherDataFeedListener extends DataFeedListener
{
	public void onWeatherRetrieved(Weather weather);
}
