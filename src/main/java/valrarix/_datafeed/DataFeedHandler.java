package valrarix._datafeed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client side of the service link. Replies from DataFeedService arrive in handleMessage,
 * unanswered requests are resent by a timer, and segmented feed data is reassembled before
 * parsing.
 */
public class DataFeedHandler extends Handler {
	/**
	 * Request to the DataFeedService was successful.
	 */
	public final static int RESULT_OK = 0;
	/**
	 * An HttpRequest made to retrieve data from 
	 * a remote source returned an error code.
	 */
	public final static int RESULT_HTTP_ERROR = 1;
	/**
	 * DataParser pertaining to the DataSubscription could not interpret data.
	 */
	public final static int RESULT_XML_PARSING_ERROR = 2;
	
	/**
	 * Number of times to try to send or re-send a subscription request to the service.
	 * Pending subscription objects will be discarded after this number is reached.
	 */
	protected final static int SUBSCRIPTION_ATTEMPTS = 5;
	/**
	 * Time in MS that should elapse before checking for an updated data feed or a timeout after subscribing.
	 */
	protected final static int PENDING_TASKS_START_DELAY_MS  = 500;
	/**
	 * Time in MS that can elapse before discarding an incomplete data feed.
	 */
	protected final static int DATA_FEED_TIMEOUT_MS = 1000;
	
	/**
	 * Built on this handler's own looper, so the retry timer runs on the same thread as
	 * handleMessage.
	 */
	protected Handler pendingTasksHandler;
	protected PendingTasksTimer pendingTasksTimer = new PendingTasksTimer();
	protected ArrayList<DataFeedSubscription> pendingSubscriptions;
	protected HashMap<String, DataFeedMessage> pendingDataFeedMessages;
	protected final ArrayList<DataFeedListener> listeners = new ArrayList<DataFeedListener>();
	
	private Messenger incomingServiceMessenger;
	
	public DataFeedHandler() {
		super();
		commonConstructor();
	}
	
	public DataFeedHandler(Looper looper) {
		super(looper);
		commonConstructor();
	}
	
	private void commonConstructor() {
		pendingTasksHandler = new Handler(getLooper());
		pendingSubscriptions = new ArrayList<DataFeedSubscription>();
		pendingDataFeedMessages = new HashMap<String, DataFeedMessage>();
		// Passed to the service as replyTo, so replies and feed data are delivered to
		// handleMessage.
		incomingServiceMessenger = new Messenger(this);
	}

	/**
	 * Register a listener that is interested in DataFeed events.
	 * @param listener
	 */
	public void addListener(DataFeedListener listener) {
		// Null and duplicate listeners are ignored, so each listener hears an event at most once.
		if (listener != null && !this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}
	
	/**
	 * De-register a listener that is no longer interested in DataFeed events.
	 * @param listener
	 */
	public void removeListener(DataFeedListener listener) {
		if (listener != null && this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}
	
	/**
	 * Request a SubscriptionFeed be opened for the given feedType.
	 * Use addListener() to be notified about subscription success 
	 * or failure and to receive updated data.
	 * 
	 * @param serviceMessenger Use a Messenger retrieved from the ServiceConnection created 
	 * when bindService() was called for DataFeedService.
	 * @param feedType Integer id passed to the register() method.
	 * @param bundle Pass in any arbitrary data you need to pass to the DataRetriever and 
	 * which is not included in the default Bundle created for you.
	 * @return Returns false if params are incorrect.
	 */
	public boolean subscribe(Messenger serviceMessenger, int feedType, Bundle bundle) {
		return subscribe(serviceMessenger, feedType, bundle, false);
	}
	
	/**
	 * Request a SubscriptionFeed be opened for the given feedType.
	 * Use addListener() to be notified about subscription success 
	 * or failure and to receive updated data.
	 * 
	 * @param serviceMessenger Use a Messenger retrieved from the ServiceConnection created 
	 * when bindService() was called for DataFeedService.
	 * @param feedType Integer id passed to the register() method.
	 * @param bundle Pass in any arbitrary data you need to pass to the DataRetriever and 
	 * which is not included in the default Bundle created for you.
	 * @param forceRefresh Passed to the DataRetriever when the subscriber is added.
	 * @return Returns false if params are incorrect.
	 */
	public boolean subscribe(Messenger serviceMessenger, int feedType, 
			Bundle bundle, boolean forceRefresh) {
		boolean subscribed = false;
		
		// Returns false only when feedType is not registered or serviceMessenger is null. A failed
		// send still returns true because the request stays pending and is resent.
		Class<? extends DataRetriever> dataRetrieverClass = DataFeed.getDataRetrieverClass(feedType);
		if (dataRetrieverClass != null && serviceMessenger != null) {
			DataFeedSubscription s = new DataFeedSubscription(serviceMessenger);
			s.unsubscribing = false;
				
			// Create the message to send to the server
			Message msg = Message.obtain(null, DataFeed.MSG_SUBSCRIBE);
				
			// Use caller specified data bundle or create a new one
			Bundle msgData;
			// A caller's bundle is copied, so each request keeps its own keys set below.
			if (bundle != null) {
				msgData = new Bundle(bundle);
			} else {
				msgData = new Bundle();
			}
				
			// Set the feedId in the message bundle & add any caller specified data
			msgData.putInt(DataFeed.KEY_FEED_ID, feedType);
			msgData.putString(DataFeed.KEY_DATA_RETRIEVER_CLASS_NAME, 
					dataRetrieverClass.getName());
			// The service echoes the request bundle in its reply, so this ID comes back and clears
			// the matching pending entry.
			msgData.putString(DataFeed.KEY_SUBSCRIPTION_ID, s.getSubscriptionId());
			msgData.putBoolean(DataFeed.KEY_FEED_REFRESH, forceRefresh);
			msg.setData(msgData);
			msg.replyTo = incomingServiceMessenger;
			s.message = msg;
				
			try {
				// A RemoteException is ignored here; the timer resends the same message until a
				// reply arrives or attempts run out.
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
	        }
				
			addPendingSubscription(s);
			subscribed = true;	
		}
		
		return subscribed;
    }
	
	/**
	 * Request that a SubscriptionFeed be closed for the given feedType.
	 * Use addListener() to be notified about unsubscription success or failure. 
	 * @param serviceMessenger Use a Messenger retrieved from the ServiceConnection created 
	 * when bindService() was called for DataFeedService.
	 * @param feedType Integer id passed to the register() method.
	 * @param bundle Pass in any arbitrary data you need to pass to the DataRetriever and 
	 * which is not included in the default Bundle created for you.
	 * @return Returns false if params are incorrect.
	 */
	public boolean unsubscribe(Messenger serviceMessenger, int feedType, Bundle bundle) {
		boolean unsubscribed = false;
		
		Class<? extends DataRetriever> dataRetrieverClass = DataFeed.getDataRetrieverClass(feedType);
		if (dataRetrieverClass != null && serviceMessenger != null) {
			// Unsubscribe requests share the pending list and retry logic. The flag decides which
			// failure callback fires when retries run out.
			DataFeedSubscription s = new DataFeedSubscription(serviceMessenger);
			s.unsubscribing = true;
				
			// Create the message to send to the server
			Message msg = Message.obtain(null, DataFeed.MSG_UNSUBSCRIBE);
				
			// Use caller specified data bundle or create a new one
			Bundle msgData;
			if (bundle != null) {
				msgData = new Bundle(bundle);
			} else {
				msgData = new Bundle();
			}
				
			// Set the feedId in the message bundle & add any caller specified data
			msgData.putInt(DataFeed.KEY_FEED_ID, feedType);
			msgData.putString(DataFeed.KEY_SUBSCRIPTION_ID, s.getSubscriptionId());
			msg.setData(msgData);
			msg.replyTo = incomingServiceMessenger;
			s.message = msg;
				
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
	        }
			
			addPendingSubscription(s);
			unsubscribed = true;
		}
		
		return unsubscribed;
	}

	private synchronized void addPendingSubscription(DataFeedSubscription s) {
		pendingSubscriptions.add(s);
		
		// Prompt the pending tasks manager to run
		pendingTasksTimer.start();
	}
	
	/**
	 * A reply with no matching ID removes nothing, because remove(null) finds no element.
	 */
	private synchronized void removePendingSubscription(String subscriptionId) {
		DataFeedSubscription remove = null;
		
		for (DataFeedSubscription s:pendingSubscriptions) {
			String sId = s.getSubscriptionId();
			if (sId.contentEquals(subscriptionId)) {
				remove = s;
				break;
			}
		}
		
		pendingSubscriptions.remove(remove);
	}
	
	/**
	 * Re-sends pending subscription requests to the service. Requests that
	 * exceeded SUBSCRIPTION_ATTEMPTS are discarded and a failure is sent to the listeners.
	 * @return true if there are pending subscriptions remaining.
	 */
	public synchronized boolean managePendingSubscriptions() {
		ArrayList<DataFeedSubscription> tooManyAttempts = new ArrayList<DataFeedSubscription>();
		
		for (DataFeedSubscription s:pendingSubscriptions) {
			// attempts counts 0 through 5 while resending, so a request is resent six times after
			// the first send and dropped on the next pass. At 500 ms per pass that is about 3.5 s.
			if (s.attempts > SUBSCRIPTION_ATTEMPTS) {
				tooManyAttempts.add(s);
			} else {
				try {
					s.serviceMessenger.send(s.message);
				} catch (RemoteException e) {}
				
				s.attempts++;
			}
		}

		// Broadcast failure and discard the subscription
		for (DataFeedSubscription s:tooManyAttempts) {
			// The failure callback receives the original request bundle, including any caller
			// data.
			Bundle data = s.message.getData();
			if (data != null) {
				int feedType = data.getInt(DataFeed.KEY_FEED_ID);
				
				if (s.unsubscribing) {
					sendUnsubscriptionFailure(feedType, data);
				} else {
					sendSubscriptionFailure(feedType, data);
				}
			}
			
			// Removal happens after the loop, because removing while iterating
			// pendingSubscriptions would throw ConcurrentModificationException.
			pendingSubscriptions.remove(s);
		}
		
		// Return if there are pending subscriptions remaining
		return !pendingSubscriptions.isEmpty();
	}
	
	public synchronized boolean managePendingDataFeedMessages() {
		long currentMS = SystemClock.elapsedRealtime();
		ArrayList<String> dataFeedIDsToRemove = new ArrayList<String>();
		
		for (Map.Entry<String, DataFeedMessage> entry : pendingDataFeedMessages.entrySet()) {
		    String id = entry.getKey();
		    DataFeedMessage dfm = entry.getValue();
		    
		    // A partial message is dropped once no segment has arrived for over 1000 ms. Checks
		    // run every 500 ms, so the drop can come up to one pass later.
		    if (currentMS - dfm.lastUpdateTime > DATA_FEED_TIMEOUT_MS) {
		    	dataFeedIDsToRemove.add(id);
		    }
		}
		
		// Keys are removed after iterating, for the same reason as with pendingSubscriptions.
		for (String id:dataFeedIDsToRemove) {
			pendingDataFeedMessages.remove(id);
		}
		
		return !pendingDataFeedMessages.isEmpty();
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		int messageType = msg.what;
		Bundle bundle = msg.getData();
		
		switch (messageType) {
		case DataFeed.MSG_SUBSCRIBE_SUCCESS:
			if (bundle != null) {
				// Without a bundle, listeners still hear the outcome, with FEED_ID_INVALID and a
				// null bundle.
				int feedID = bundle.getInt(DataFeed.KEY_FEED_ID, DataFeed.FEED_ID_INVALID);
				String subscriptionId = bundle.getString(DataFeed.KEY_SUBSCRIPTION_ID);

				removePendingSubscription(subscriptionId);
				sendSubscriptionSuccess(feedID, bundle);
			} else {
				sendSubscriptionSuccess(DataFeed.FEED_ID_INVALID, null);
			}
			break;
			
        case DataFeed.MSG_SUBSCRIBE_FAILURE:
        	if (bundle != null) {
        		int feedID = bundle.getInt(DataFeed.KEY_FEED_ID, DataFeed.FEED_ID_INVALID);
				String subscriptionId = bundle.getString(DataFeed.KEY_SUBSCRIPTION_ID);
				
        		removePendingSubscription(subscriptionId);
        		sendSubscriptionFailure(feedID, bundle);
        	} else {
        		sendSubscriptionFailure(DataFeed.FEED_ID_INVALID, null);
        	}
        	break;
        	
        case DataFeed.MSG_UNSUBSCRIBE_SUCCESS:
        	if (bundle != null) {
        		int feedID = bundle.getInt(DataFeed.KEY_FEED_ID, DataFeed.FEED_ID_INVALID);
				String subscriptionId = bundle.getString(DataFeed.KEY_SUBSCRIPTION_ID);
				
        		removePendingSubscription(subscriptionId);
        		sendUnsubscriptionSuccess(feedID, bundle);
        	} else {
        		sendUnsubscriptionSuccess(DataFeed.FEED_ID_INVALID, null);
        	}
        	break;
        	
        case DataFeed.MSG_UNSUBSCRIBE_FAILURE:
        	if (bundle != null) {
        		int feedID = bundle.getInt(DataFeed.KEY_FEED_ID, DataFeed.FEED_ID_INVALID);
				String subscriptionId = bundle.getString(DataFeed.KEY_SUBSCRIPTION_ID);
				
				removePendingSubscription(subscriptionId);
        		sendUnsubscriptionFailure(feedID, bundle);
        	} else {
        		sendUnsubscriptionFailure(DataFeed.FEED_ID_INVALID, null);
        	}
        	break;
        	
        case DataFeed.MSG_FEED_DATA:
        	if (bundle != null) {
        		int feedType = bundle.getInt(DataFeed.KEY_FEED_ID);
        		if (feedType > DataFeed.FEED_ID_INVALID) {
        			int segmentCount = bundle.getInt(DataFeed.KEY_DATA_SEGMENT_COUNT);
        			
        			// Data is NOT segmented
        			if (segmentCount <= 1) {
        				DataParser parser = DataFeed.getDataParser(feedType);
        				parser.parse(bundle.getString(DataFeed.KEY_DATA), listeners);
        			} 
        			// Data is segmented, so store the sequential segment and construct data from those
        			else {
        				String dataFeedID = bundle.getString(DataFeed.KEY_DATA_SEGMENTS_ID);
        				String dataRetrieverID = bundle.getString(DataFeed.KEY_DATA_RETRIEVER_ID);
        				int segmentNum = bundle.getInt(DataFeed.KEY_DATA_SEGMENT_INDEX);
        				String data = bundle.getString(DataFeed.KEY_DATA);
        				long currentMS = SystemClock.elapsedRealtime();
        				DataFeedMessage dfm;
        				
        				synchronized (this) {
        					// Partial messages are keyed by retriever ID, so only one message per
        					// retriever is assembled at a time.
        					if (pendingDataFeedMessages.containsKey(dataRetrieverID)) {
        						dfm = pendingDataFeedMessages.get(dataRetrieverID);
        						// A segment carrying a different segments ID discards the partial
        						// message and starts a new one.
        						if (dfm.messageID.contentEquals(dataFeedID)) {
            						dfm.lastUpdateTime = currentMS;
        	        				// A repeated index overwrites the earlier segment and does not
        	        				// raise the count.
        	        				dfm.segments.put(segmentNum, data);
        	        				
                					if (dfm.segments.size() >= segmentCount) {
                						String fullData = "";
                						
                						// SparseArray keeps keys in ascending order, so segments
                						// are joined by index regardless of arrival order. For
                						// example, indices arriving as 2, 0, 1 give
                						// data0+data1+data2.
                						for (int i = 0; i < dfm.segments.size(); i++) {
                							fullData += dfm.segments.valueAt(i);
                						}
                						
                						DataParser parser = DataFeed.getDataParser(feedType);
                        				parser.parse(fullData, listeners);
                        				
                        				pendingDataFeedMessages.remove(dataRetrieverID);
                					}
            					} else {
            						// Need to restart this feed
            						pendingDataFeedMessages.remove(dataRetrieverID);
            						
            						dfm = new DataFeedMessage();
            						dfm.messageID = dataFeedID;
        	        				dfm.dataRetrieverID = dataRetrieverID;
        							dfm.lastUpdateTime = currentMS;
        	        				dfm.segments.put(segmentNum, data);
        	        				
        	        				pendingDataFeedMessages.put(dataRetrieverID, dfm);
            					}
        					} else {
        						dfm = new DataFeedMessage();
        						dfm.messageID = dataFeedID;
    	        				dfm.dataRetrieverID = dataRetrieverID;
        						dfm.lastUpdateTime = currentMS;
        	        			dfm.segments.put(segmentNum, data);
        	        			
        	        			pendingDataFeedMessages.put(dataRetrieverID, dfm);
        	        			pendingTasksTimer.start();
        					}
        				}
        			}
        		}
        	}
        	break;
		}
	}
	
	private void sendSubscriptionSuccess(int feedID, Bundle bundle) {
		for (DataFeedListener listener:listeners) {
			if (listener != null) {
				listener.onSubscriptionSuccess(feedID, bundle);
			}
		}
	}
	
	private void sendSubscriptionFailure(int feedID, Bundle bundle) {
		for (DataFeedListener listener:listeners) {
			if (listener != null) {
				listener.onSubscriptionFailure(feedID, bundle);
			}
		}
	}
	
	private void sendUnsubscriptionSuccess(int feedID, Bundle bundle) {
		for (DataFeedListener listener:listeners) {
			if (listener != null) {
				listener.onUnsubscriptionSuccess(feedID, bundle);
			}
		}
	}
	
	private void sendUnsubscriptionFailure(int feedID, Bundle bundle) {
		for (DataFeedListener listener:listeners) {
			if (listener != null) {
				listener.onUnsubscriptionFailure(feedID, bundle);
			}
		}
	}	
	
	/**
	 * Partially received segmented message. lastUpdateTime uses elapsedRealtime and drives the
	 * timeout.
	 */
	protected class DataFeedMessage {
		public String messageID;
		public String dataRetrieverID;
		public long lastUpdateTime;
		public SparseArray<String> segments;
		
		public DataFeedMessage() {
			messageID = "";
			dataRetrieverID = "";
			lastUpdateTime = 0;
			segments = new SparseArray<String>();
		}
	}
	
	/**
	 * One outstanding subscribe or unsubscribe request. The random UUID ties the service's reply
	 * to it.
	 */
	protected class DataFeedSubscription {
		public Messenger serviceMessenger = null;
		public Message message;
		public int attempts = 0;
		public boolean unsubscribing;
		private final String subscriptionId;
		
		public DataFeedSubscription(Messenger serviceMessenger) {
			super();
			this.serviceMessenger = serviceMessenger;
			this.subscriptionId = UUID.randomUUID().toString();
		}
		
		public String getSubscriptionId() { return subscriptionId; }
	}	
	
	/**
	 * Execute Runnable after a lag.
	 * This will check for pending subscriptions (processed in managePendingSubscriptions())
	 * and pending DataFeedMessages (processed in managePendingDataFeedMessages())
	 */
	private class PendingTasksTimer implements Runnable {
		/**
		 * Keeps start() from posting the runnable a second time while one is already queued.
		 */
		private boolean isRunning = false;
		
		@Override
		public void run() {
			boolean needsToRun = false;
			
			needsToRun |= managePendingSubscriptions();
			needsToRun |= managePendingDataFeedMessages();
			
			// Cleared before the restart check so start() can post again. The timer stops once
			// both pending collections are empty.
			isRunning = false;
			
			if (needsToRun) start();
		}
		
		public void start() {
			if (!this.isRunning) {
				isRunning = true;
				pendingTasksHandler.postDelayed(this, PENDING_TASKS_START_DELAY_MS);
			}
		}
	}
}
