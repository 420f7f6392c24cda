/*
 * Service that keeps a weather data feed subscription in step with what the watch needs and hands
 * retrieved weather to a WearableDataThread worker. onCreate registers it as a data feed listener
 * and starts the worker, and CHECK_DATA or CHECK_NODE_COUNT start intents are forwarded to that
 * worker. After onConnected, updateWeatherSubscription subscribes to or unsubscribes from feed 2
 * only when the need it computes differs from weatherSubscribed.
 */
package syvavo.adidas.watch;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import valrarix._syvavo.data.Weather;
import valrarix._syvavo.datafeed.DataFeed;
import valrarix._syvavo.datafeed.WeatherDataFeedListener;
import valrarix._syvavo.datafeed.WeatherDataParser;
import valrarix._syvavo.datafeed.WeatherDataRetriever;
import valrarix._engine30.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WearableDataService extends Service implements DataFeed.DataFeedServiceListener, WeatherDataFeedListener {

	
    /**
     * Runs once when the class loads, registering feed type 2 with its retriever and parser before
     * any subscribe call.
     */
    static
    {
        valrarix._datafeed.DataFeed.register(2, WeatherDataRetriever.class, WeatherDataParser.class);
    }

	
	/**
	 * Set by onConnected; until then updateWeatherSubscription returns without acting.
	 */
	private boolean ready = false;
	
	private WearableDataThread worker = null;
	
	final ArrayList requestedFeeds = new ArrayList();
	final ArrayList supportedFeeds = new ArrayList();
	final HashMap feedSubscribed = new HashMap();
	
	
	boolean weatherSubscribed = false;
	
	/**
	 * Set while one caller is deciding or sending; a call that arrives meanwhile returns at once,
	 * and its request is not repeated later.
	 */
	boolean updating = false;
	
	
	/**
	 * Subscribes to or unsubscribes from the weather feed (id 2), depending on
	 * whether a requested, supported feed still needs it.
	 */
	void updateWeatherSubscription(boolean always_unsubscribe)
	{
		
		boolean needsWeather = false;
		boolean needsUpdate = false;
		
		synchronized (this) {
			if(updating == false && ready == true)
			{
				if(always_unsubscribe == false && requestedFeeds.size() > 0)
				{
					needsWeather = true;
				}
				else
				{
					needsWeather = false;
				}
				
				updating = true;
				needsUpdate = true;
				
				if(needsWeather)
				{
					needsWeather = false;
					Iterator i = requestedFeeds.iterator();
					while(i.hasNext())
					{
						String type = (String)i.next();
						
						// Example: requested ["rain"], supported ["rain"] and an empty
						// feedSubscribed give needsWeather true. Mapping "rain" to false instead
						// gives false, so a current subscription is dropped.
						if(supportedFeeds.contains(type))
						{
							if(feedSubscribed.containsKey(type) == false)
							{
								needsWeather = true;
								break;
							}
							
							if((Boolean)feedSubscribed.get(type))
							{
								needsWeather = true;
								break;
							}
						}
					}
					
				}
				
			}
		}
		
		if(needsUpdate)
		{
			// weatherSubscribed records the request sent, not its outcome; the subscription
			// callbacks below leave it as is.
			if(weatherSubscribed != needsWeather)
			{
				if(needsWeather)
				{
					Logger.log("watch subscribe weather feed");
					DataFeed.subscribeFeed(this, 2, null);
				}
				else
				{
					Logger.log("watch unsubscribe weather feed");
					DataFeed.unsubscribeFeed(this, 2, null);
				}
				
				weatherSubscribed = needsWeather;
			}
			
			synchronized (this) {
				updating = false;
			}
		}
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		DataFeed.registerDataFeedServiceListener(this, this);
		
		worker = new WearableDataThread(this);
		worker.start();
				
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null)
		{
			if(TextUtils.equals(intent.getAction(), "syvavo.adidas.watch.CHECK_DATA"))
			{
				if(worker != null)
				{
					worker.checkData();
				}
			}
			else if(TextUtils.equals(intent.getAction(), "syvavo.adidas.watch.CHECK_NODE_COUNT"))
			{
				if(worker != null)
				{
					worker.checkNodeCount();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (worker != null) {
			worker.shutdown();
		}
		
		// Must run before ready is cleared below, since the method does nothing once ready is
		// false; passing true forces the unsubscribe.
		updateWeatherSubscription(true);
		
		DataFeed.unregisterDataFeedServiceListener(this, this);
		
		ready = false;
	}

	@Override
	public void onConnected() {
				
		synchronized (this) {
			ready = true;
			// The method re-enters this same lock, so its synchronized blocks don't wait here.
			updateWeatherSubscription(false);
		}

		
	}

	@Override
	public void onSubscriptionSuccess(int message, Bundle data) {
		
	}

	@Override
	public void onUnsubscriptionSuccess(int message, Bundle data) {
		
	}

	@Override
	public void onUnsubscriptionFailure(int message, Bundle data) {
		
	}

	@Override
	public void onSubscriptionFailure(int message, Bundle data) {
		
	}

	@Override
	public void onWeatherRetrieved(Weather state) {
		if(worker != null)
		{
			worker.onStateChanged(state);
		}
		
	}


	


}
