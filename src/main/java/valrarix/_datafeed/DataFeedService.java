/*
 * Runs a bound service that takes subscribe and unsubscribe requests through a Messenger and keeps
 * one shared list of DataRetriever instances, updating them on a timer. A subscribe request reuses
 * the first retriever whose doesFeedMatch accepts the feed type and bundle. If none matches, it
 * loads the class named in the bundle by reflection. It then adds the reply-to Messenger as a
 * subscriber and replies with success or failure. While not paused, a timer reposts itself every
 * interval_ms, calls update on each retriever, and destroys those left with no subscribers.
 * onCreate starts the timer and onDestroy stops it.
 */
package valrarix._datafeed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import java.util.ArrayList;

public class DataFeedService extends Service {
		
	/**
	 * Static, so every instance of the service and the static message handler share the same
	 * retrievers.
	 */
	private static final ArrayList<DataRetriever> retrievers = new ArrayList<DataRetriever>();
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class.
	 */
	private static final Messenger messageReceiver = new Messenger(new IncomingMessageHandler());
	/**
	 * Null until onCreate runs.
	 */
	private static Context context = null;
	
	/**
	 * Setting a new interval takes effect the next time the timer posts itself or start is called.
	 */
	private long interval_ms = 5000;
	private final DataRetrieverTimer dataRetrieverTimer = new DataRetrieverTimer();

	@Override
	public IBinder onBind(Intent intent) {
		return messageReceiver.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		context = getApplicationContext();
		onResume();
	}

	@Override
	public void onDestroy() {
		onPause();
		super.onDestroy();
	}
	
	/**
	 * Stops retrieving data.
	 */
	public void onPause() {
		dataRetrieverTimer.stop();
	}
	
	/**
	 * Starts or resumes retrieving data.
	 */
	public void onResume() {
		dataRetrieverTimer.start();
	}
	
	/**
	 * Use this method to change how often data feeds are checked for updates.
	 * @param interval_ms
	 */
	public void setUpdateInterval(long interval_ms) {
		this.interval_ms = interval_ms;
	}
	
	public static Context getContext() { return context; }
	
	/**
	 * Class.forName is called with initialize set to false, so static initializers are not run
	 * here. asSubclass throws for a class that is not a DataRetriever. Any exception returns null,
	 * including one from a null name or from initialize.
	 */
	protected static DataRetriever getDataRetriever(String dataRetrieverClassName, Messenger replyTo, Bundle data) {
		DataRetriever retriever = null;
		
		try {
			Class <?> dataRetrieverClass = Class.forName(dataRetrieverClassName, false, 
					DataFeedService.class.getClassLoader());
			
			retriever = dataRetrieverClass.asSubclass(DataRetriever.class).newInstance();
			retriever.initialize(replyTo, data);
		} catch (Exception e) {
			retriever = null;
		}

		return retriever;
	}
	
	/**
	 * Handles subscribe and unsubscribe requests from clients.
	 */
	private static class IncomingMessageHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			int feedType;
			String dataRetrieverClassName = null;
			DataRetriever retriever = null;
			
			switch (message.what) {
			case DataFeed.MSG_SUBSCRIBE:
				Messenger subscriber = message.replyTo;
				Bundle bundle = message.getData();
				boolean forceRefresh = false;
				
				feedType = DataFeed.FEED_ID_INVALID;
				if (bundle != null) {
					// getInt returns 0, which is FEED_ID_INVALID, when the key is absent.
					feedType = bundle.getInt(DataFeed.KEY_FEED_ID);
					dataRetrieverClassName = bundle.getString(DataFeed.KEY_DATA_RETRIEVER_CLASS_NAME);
					forceRefresh = bundle.getBoolean(DataFeed.KEY_FEED_REFRESH, false);
				}
				
				retriever = null;
				try {
					// The first match wins, and doesFeedMatch may receive a null bundle.
					for (DataRetriever r:retrievers) {
						if (r.doesFeedMatch(feedType, bundle)) {
							retriever = r;
							break;
						}
					}	
							
					if (retriever == null) {
						// A null retriever is not kept; it makes the next call throw, which sends
						// MSG_SUBSCRIBE_FAILURE.
						retriever = getDataRetriever(dataRetrieverClassName, messageReceiver, bundle);
						if (retriever != null) {
							retrievers.add(retriever);
						}
					} 
					
					retriever.addSubscriber(subscriber, forceRefresh);
					
					// Update right away for the new subscriber
					retriever.update();
					
					Message msg = Message.obtain(null, DataFeed.MSG_SUBSCRIBE_SUCCESS);
					Bundle responseBundle = new Bundle();
					responseBundle.putInt(DataFeed.KEY_FEED_ID, feedType);
					// The reply echoes every caller key, including KEY_SUBSCRIPTION_ID, which the
					// client uses to clear its pending request.
					if (bundle != null) {	
						bundle.remove(DataFeed.KEY_FEED_ID);
						responseBundle.putAll(bundle);
					}
					msg.setData(responseBundle);
					msg.replyTo = messageReceiver;
					subscriber.send(msg);
								
				} catch (Exception e) {
					e.printStackTrace();
					
					Message msg = Message.obtain(null, DataFeed.MSG_SUBSCRIBE_FAILURE);
					Bundle responseBundle = new Bundle();
					responseBundle.putInt(DataFeed.KEY_FEED_ID, feedType);
					if (bundle != null) {
						bundle.remove(DataFeed.KEY_FEED_ID);
						responseBundle.putAll(bundle);
					}
					msg.setData(responseBundle);
					msg.replyTo = messageReceiver;
					
					try {
						subscriber.send(msg);
					} catch (Exception e1) {
								
					}
				}
				
				break;
				
			case DataFeed.MSG_UNSUBSCRIBE:
				subscriber = message.replyTo;
				bundle = message.getData();
				
				feedType = DataFeed.FEED_ID_INVALID;
				if (bundle != null) {
					feedType = bundle.getInt(DataFeed.KEY_FEED_ID);
				}
				
				retriever = null;
				try {
					for (DataRetriever r:retrievers) {
						if (r.doesFeedMatch(feedType, bundle)) {
							retriever = r;
							break;
						}
					}
			
					// Success is still sent when no retriever matches. A retriever left with no
					// subscribers is removed and destroyed at once rather than on the next timer
					// pass.
					if (retriever != null) {
						retriever.removeSubscriber(subscriber);
						if (retriever.getSubscriberCount() <= 0) {
							retrievers.remove(retriever);
							retriever.destroy();
						}
					}
							
					Message msg = Message.obtain(null, DataFeed.MSG_UNSUBSCRIBE_SUCCESS);
					Bundle responseBundle = new Bundle();
					responseBundle.putInt(DataFeed.KEY_FEED_ID, feedType);
					if (bundle != null) {
						bundle.remove(DataFeed.KEY_FEED_ID);
						responseBundle.putAll(bundle);
					}
					msg.setData(responseBundle);
					msg.replyTo = messageReceiver;
					subscriber.send(msg);
								
				} catch (Exception e) {
					e.printStackTrace();
					
					Message msg = Message.obtain(null, DataFeed.MSG_UNSUBSCRIBE_FAILURE);
					Bundle responseBundle = new Bundle();
					responseBundle.putInt(DataFeed.KEY_FEED_ID, feedType);
					if (bundle != null) {
						bundle.remove(DataFeed.KEY_FEED_ID);
						responseBundle.putAll(bundle);
					}
					msg.setData(responseBundle);
					msg.replyTo = messageReceiver;
					
					try {
						subscriber.send(msg);
					} catch (Exception e1) {
								
					}
				}
				
				break;
				
			default:
				super.handleMessage(message);
			}
		}
	}
	
	private class DataRetrieverTimer implements Runnable {
		
		private Handler dataRetrievalTimerHandler;
		private long lastUpdate_ms = 0;
		/**
		 * Starts paused, so run does nothing until start is called.
		 */
		private boolean paused = true;
		
		public DataRetrieverTimer() {
			super();
			// Bound to the looper of the thread that constructs the service.
			dataRetrievalTimerHandler = new Handler();
		}
		
		@Override
		public void run() {			
			// Only an unpaused run reposts itself, so a run that happens after stop ends the
			// cycle.
			if (!paused) {
				ArrayList<DataRetriever> unusedRetrievers = new ArrayList<DataRetriever>();
				
				// Retrievers with no subscribers are collected first and removed after the loop,
				// so the list is not changed while it is being iterated.
				final int retrieverCount = retrievers.size();
				for (int i = 0; i < retrieverCount; i++) {
					DataRetriever dr = retrievers.get(i);
					if (dr != null) {
						dr.update();
						if (dr.getSubscriberCount() <= 0) {
							unusedRetrievers.add(dr);
						}
					}
				}
				
				for (DataRetriever dr:unusedRetrievers) {
					retrievers.remove(dr);
					dr.destroy();
				}

				lastUpdate_ms = SystemClock.elapsedRealtime();
				dataRetrievalTimerHandler.postDelayed(this, interval_ms);
			}
		}
		
		public void start() {
			this.paused = false;
			
			long currentTime_ms = SystemClock.elapsedRealtime();
			// The first pass runs at once if at least interval_ms has passed since the last pass.
			// Otherwise the wait is the remainder, for example 5000 - 2000 = 3000 ms when the last
			// pass was 2000 ms ago.
			if (currentTime_ms - lastUpdate_ms >= interval_ms) {
				run();
			} else {
				dataRetrievalTimerHandler.postDelayed(this, interval_ms - (currentTime_ms - lastUpdate_ms));
			}
		}
		
		public void stop() {
			this.paused = true;
			// Passing null removes every callback and message on this handler, including the
			// queued run.
			dataRetrievalTimerHandler.removeCallbacksAndMessages(null);
		}
	}
}
