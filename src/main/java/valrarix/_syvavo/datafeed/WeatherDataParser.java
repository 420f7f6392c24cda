package valrarix._syvavo.datafeed;

import valrarix._syvavo.data.Weather;
import valrarix._datafeed.DataFeedListener;
import valrarix._datafeed.DataParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads {"condition", "temperatureF", "temperatureC", "humidity", "isNight"} into a Weather. Without
 * data, or with data it cannot read, listeners get a Weather marked as an error.
 */
public class WeatherDataParser extends DataParser
{
	@Override
	public void parse(String data, ArrayList<DataFeedListener> listeners)
	{
		Weather weather = new Weather();
		try
		{
			JSONObject json = new JSONObject(data);
			weather.condition = json.getString("condition");
			weather.temperatureF = json.getInt("temperatureF");
			weather.temperatureC = json.getInt("temperatureC");
			weather.humidity = json.optInt("humidity");
			weather.isNight = json.optBoolean("isNight");
		}
		catch (Exception e)
		{
			weather = new Weather();
			weather.error = true;
		}

		if (listeners != null)
		{
			for (DataFeedListener listener : listeners)
			{
				if (listener instanceof WeatherDataFeedListener)
				{
					((WeatherDataFeedListener) listener).onWeatherRetrieved(weather);
				}
			}
		}
	}
}
