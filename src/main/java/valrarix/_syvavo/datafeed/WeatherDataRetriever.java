package valrarix._syvavo.datafeed;

import android.text.TextUtils;

import valrarix._datafeed.DataRetriever;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches the current weather from the feed server, for the city in the feed info or, without one,
 * for wherever the server places the request.
 */
public class WeatherDataRetriever extends DataRetriever
{
	@Override
	public String getData()
	{
		String city = feedInfo != null ? feedInfo.getString(DataFeed.KEY_CITY) : null;
		try
		{
			URI weatherURI = DataFeed.getFeedServerURI("/weather/", TextUtils.isEmpty(city) ? null : "city=" + URLEncoder.encode(city, "UTF-8"));
			HttpClient httpClient = new DefaultHttpClient();
			try
			{
				return httpClient.execute(new HttpGet(weatherURI), new BasicResponseHandler());
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();
			}
		}
		catch (Exception e)
		{
			setNetworkError(true);
			return null;
		}
	}

	@Override
	protected int getFeedType()
	{
		return DataFeed.FEED_WEATHER;
	}

	@Override
	protected long getIntervalMillis()
	{
		// 30 minutes.
		return 30 * 60 * 1000;
	}
}
