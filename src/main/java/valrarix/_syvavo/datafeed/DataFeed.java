/*
 * Static entry point for feed clients. Registering a DataFeedServiceListener stores an entry
 * holding its ServiceConnection, adds the listener to one shared DataFeedHandler and binds
 * DataFeedService. When the binding connects, the entry receives a Messenger and the listener's
 * onConnected fires, after which subscribeFeed and unsubscribeFeed pass that Messenger to the
 * handler. Subscribing before the connection exists, or after a disconnect, does nothing, so
 * callers must wait for onConnected. The class also builds feed-server URIs and registers
 * retriever and parser classes for the billboard and weather feed types.
 */
package valrarix._syvavo.datafeed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import valrarix._datafeed.DataFeedHandler;
import valrarix._datafeed.DataFeedListener;
import valrarix._datafeed.DataFeedService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class DataFeed
{

	public static final String KEY_CITY         = "city";
	public static final String KEY_TEAM         = "team";
    public static final int    FEED_BILLBOARD_IMAGES = 1;
	public static final int    FEED_WEATHER          = 2;

	protected static class DataServiceConnection implements ServiceConnection
	{
		protected final DataFeedServiceListenerData dataFeedListenerData;

		public DataServiceConnection(DataFeedServiceListenerData dataFeedListenerData)
		{
			super();
			this.dataFeedListenerData = dataFeedListenerData;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Locks the same entry object that subscribeFeed and unsubscribeFeed lock, so they see
			// a consistent Messenger.
			synchronized (dataFeedListenerData)
			{
				dataFeedListenerData.serviceMessageSender = new Messenger(service);
				if (dataFeedListenerData.listener != null)
				{
					dataFeedListenerData.listener.onConnected();
				}
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			synchronized (dataFeedListenerData)
			{
				// Until a new connection arrives, subscribe and unsubscribe calls for this
				// listener do nothing.
				dataFeedListenerData.serviceMessageSender = null;
			}
		}

	}

	public interface DataFeedServiceListener extends DataFeedListener
	{
		public void onConnected();
	}

	protected static class DataFeedServiceListenerData
	{
		/**
		 * Null until the service connects and again after it disconnects.
		 */
		public Messenger serviceMessageSender = null;
		public final ServiceConnection serviceConnection;
		public final DataFeedServiceListener listener;

		public DataFeedServiceListenerData(DataFeedServiceListener listener)
		{
			// The connection only reads listener inside callbacks, which follow binding, so
			// passing this before listener is set is harmless.
			serviceConnection = new DataServiceConnection(this);
			this.listener = listener;
		}
	}

	protected static final DataFeedHandler dataFeedHandler = new DataFeedHandler(Looper.getMainLooper());
	/**
	 * The map itself is accessed without a lock; only each entry's fields are guarded, by
	 * synchronizing on the entry.
	 */
	protected static final HashMap<DataFeedServiceListener, DataFeedServiceListenerData> listeners = new HashMap<DataFeedServiceListener, DataFeedServiceListenerData>();

	public static void registerDataFeedServiceListener(Context context, DataFeedServiceListener listener)
	{
		// A listener that is already registered is ignored, so a second call does not bind again.
		if (!listeners.containsKey(listener))
		{
			DataFeedServiceListenerData listenerData = new DataFeedServiceListenerData(listener);
			synchronized (listenerData)
			{
				listeners.put(listener, listenerData);
				registerDataFeedListener(listener);
				Intent dataFeedServiceIntent = new Intent(context.getApplicationContext(), DataFeedService.class);
				// BIND_AUTO_CREATE starts the service if needed; the connection's callbacks then
				// fill in the Messenger.
				context.bindService(dataFeedServiceIntent, listenerData.serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	public static void unregisterDataFeedServiceListener(Context context, DataFeedServiceListener listener)
	{
		if (listeners.containsKey(listener))
		{
			DataFeedServiceListenerData listenerData = listeners.get(listener);
			listeners.remove(listener);
			unregisterDataFeedListener(listener);
			
			if (listenerData != null)
			{
				synchronized (listenerData)
				{
					try
					{
						// unbindService throws IllegalArgumentException when the connection is not
						// bound, which is ignored here.
						context.unbindService(listenerData.serviceConnection);
					}
					catch (IllegalArgumentException iae)
					{
					}
				}
			}
		}
	}

	/**
	 * Adds the listener to the shared handler only, without binding the service or creating an
	 * entry, so it cannot subscribe through this class.
	 */
	public static void registerDataFeedListener(DataFeedListener listener)
	{
		dataFeedHandler.addListener(listener);
	}

	public static void unregisterDataFeedListener(DataFeedListener listener)
	{
		dataFeedHandler.removeListener(listener);
	}

	public static void subscribeFeed(DataFeedServiceListener listener, int feedType, Bundle feedInfo)
	{
		// Unregistered listeners find no entry, and connected-but-disconnected ones find a null
		// Messenger; both cases do nothing.
		DataFeedServiceListenerData listenerData = listeners.get(listener);
		if (listenerData != null)
		{
			synchronized (listenerData)
			{
				Messenger serviceMessageSender = listenerData.serviceMessageSender;
				if (serviceMessageSender != null)
				{
					dataFeedHandler.subscribe(serviceMessageSender, feedType, feedInfo);
				}
			}
		}
	}

	public static void unsubscribeFeed(DataFeedServiceListener listener, int feedType, Bundle feedInfo)
	{
		DataFeedServiceListenerData listenerData = listeners.get(listener);
		if (listenerData != null)
		{
			synchronized (listenerData)
			{
				Messenger serviceMessageSender = listenerData.serviceMessageSender;
				if (serviceMessageSender != null)
				{
					dataFeedHandler.unsubscribe(serviceMessageSender, feedType, feedInfo);
				}
			}
		}
	}

	/**
	 * A URI on the feed server. Its scheme, host and port come from the system property
	 * "syvavo.feed.server" (for example "http://127.0.0.1:8080"), by default https://feeds.example.
	 */
	public static URI getFeedServerURI(String path, String query) throws URISyntaxException
	{
		URI server = new URI(System.getProperty("syvavo.feed.server", "https://feeds.example"));
		return new URI(server.getScheme(), null, server.getHost(), server.getPort(), path, query, null);
	}

	public static void registerBillboardImagesFeed()
	{
		// Associates the feed type number with the retriever and parser classes that
		// DataFeedService uses for it.
		valrarix._datafeed.DataFeed.register(FEED_BILLBOARD_IMAGES, BillboardImageDataRetriever.class, BillboardImageDataParser.class);
	}

	public static void registerWeatherFeed()
	{
		valrarix._datafeed.DataFeed.register(FEED_WEATHER, WeatherDataRetriever.class, WeatherDataParser.class);
	}

}
