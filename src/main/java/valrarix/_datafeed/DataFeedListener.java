package valrarix._datafeed;

import android.os.Bundle;

/**
 * Callbacks run on the thread of the DataFeedHandler's looper. When a reply carries no data,
 * feedID is FEED_ID_INVALID and bundle is null. When retries run out, bundle is the original
 * request.
 */
public interface DataFeedListener {
	
	/**
	 * Sent to subscribers when the server accepts 
	 * a subscription to a DataRetriever.
	 * 
	 * @param feedID ID for the data feed subscription. 
	 * This corresponds with the ID registered in DataFeed.register()
	 */
	public void onSubscriptionSuccess(int feedID, Bundle bundle);
	
	/**
	 * Sent to subscribers when something 
	 * went wrong during a subscription request.
	 * 
	 * @param feedID ID for the data feed subscription. 
	 * This corresponds with the ID registered in DataFeed.register()
	 */
	public void onSubscriptionFailure(int feedID, Bundle bundle);
	
	/**
	 * Sent to subscribers when the server accepts 
	 * a request to remove a subscription to a DataRetriever.
	 * 
	 * @param feedID ID for the data feed subscription. 
	 * This corresponds with the ID registered in DataFeed.register()
	 */
	public void onUnsubscriptionSuccess(int feedID, Bundle bundle);
	
	/**
	 * Sent to subscribers when something 
	 * went wrong during a request to stop a subscription.
	 * 
	 * @param feedID ID for the data feed subscription. 
	 * This corresponds with the ID registered in DataFeed.register()
	 * @param bundle Will contain any optional user data / feed data.
	 */
	public void onUnsubscriptionFailure(int feedID, Bundle bundle);
}
