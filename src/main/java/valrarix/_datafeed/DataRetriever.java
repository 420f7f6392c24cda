/*
 * Polls a data source on a background thread and pushes each result to a list of Messenger
 * subscribers, splitting large payloads into numbered segments. A caller drives it by calling
 * update() repeatedly. update() starts a DataRetrievalTask when the feed interval, or the shorter
 * network-error retry interval, has elapsed. The task's onPostExecute sends the result and clears
 * the task so the next update can start another. The last sent payload is cached so new
 * subscribers and failed deliveries can be served without a fresh retrieval, and subscribers are
 * reference-counted and dropped once their consecutive send failures exceed a limit.
 */
package valrarix._datafeed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

abstract public class DataRetriever
{
    abstract protected int getFeedType();
    abstract protected long getIntervalMillis();
    
    // Runs on a background thread; implementations report failures through setNetworkError().
    abstract public String getData();
    /**
     * 1*60*1000 = 60000 ms; update() uses this instead of the regular interval only while the
     * previous retrieval flagged a network error.
     */
    protected long getNetworkErrorRetryMillis() { return 1*60*1000; } // Default to checking every 1 minute
    
    protected final int RESULT_OK = 0;
    protected final int RESULT_ERROR = 1;
    /**
     * update() drops a subscriber once its consecutive failure count exceeds this, that is on the
     * sixth failed send in a row.
     */
    protected final int SUBSCRIBER_FAILURE_COUNT = 5;
    /**
     * subscribers and subscriberFailureCounts are parallel lists: the count at index i belongs to
     * the messenger at index i, so every add and remove must touch both at the same position.
     */
    protected ArrayList<Messenger> subscribers = new ArrayList<Messenger>();
    protected ArrayList<Integer> subscriberFailureCounts = new ArrayList<Integer>();
    /** How many times each subscriber subscribed; it leaves with its last unsubscribe. */
    private final HashMap<Messenger, Integer> subscriptionCounts = new HashMap<Messenger, Integer>();
    /**
     * Measured with SystemClock.elapsedRealtime(); zero means no retrieval has started yet, which
     * update() treats as due immediately.
     */
    protected long lastRetrievalTime_ms = 0;
    private boolean networkError = false;
    /**
     * Set from each broadcast; update() resends the cache while it is false.
     */
    private boolean lastSendSucceeded = false;
    private String dataCache = null;
    protected DataRetrievalTask dataRetrievalTask = null;
    protected Messenger replyTo;
    protected Bundle feedInfo;
    private boolean canceled = false;
    private boolean destroyed = false;
    /**
     * Random per instance and sent with every segment, so receivers can tell which retriever a
     * message came from.
     */
    private final String dataRetrieverID;
    
    public DataRetriever()
    {
        dataRetrieverID = UUID.randomUUID().toString();
    }
    
    public void initialize( Messenger _replyTo, Bundle _feedInfo )
    {
        replyTo = _replyTo;
        feedInfo = _feedInfo;
    }
    
    public boolean doesFeedMatch( int feedType, Bundle bundle )
    {
        // Should perform any additional checking in a subclass override
        return feedType == getFeedType();
    }

    protected final Context getContext()
    {
        return DataFeedService.getContext();
    }
    
    protected final String getCachedData()
    {
        return dataCache;
    }
    
    protected final void setNetworkError( boolean error )
    {
        networkError = error;
    }
    
    /**
     * Subclasses can poll this from getData() to stop early after destroy() was called during a
     * retrieval.
     */
    protected synchronized boolean isCanceled()
    {
        return canceled;
    }
    
    protected synchronized boolean sendData( String data )
    {
        return sendData( data, null );
    }
    
    /**
     * Payloads over 10000 characters are cut into 10000-character pieces that share one random ID.
     * For example, 25000 characters give the ranges 0..10000, 10000..20000 and 20000..25000, sent
     * as indexes 0, 1 and 2 of count 3. Sending stops at the first failed segment. Shorter or null
     * data goes as a single segment with an empty ID, and the data is cached whether or not
     * delivery succeeded.
     */
    protected synchronized boolean sendData( String data, Messenger subscriber )
    {
        // Break up long data into multiple messages
        boolean success = false;
        if ( data != null && data.length() > 10000 )
        {
            final String dataFeedID = UUID.randomUUID().toString();
            final int segmentSize = 10000;
            int segmentCount = 0;
            int currentSegmentEndIndex = 0;
            ArrayList<String> segments = new ArrayList<String>();
            while( true )
            {
                currentSegmentEndIndex += segmentSize;
                if ( currentSegmentEndIndex > data.length() )
                {
                    // The end index passed the length, so the remainder from the last full
                    // boundary forms the final, shorter segment.
                    String finalSegment = data.substring( segmentCount * segmentSize );
                    segments.add( finalSegment );
                    ++segmentCount;
                    break;
                }
                String segment = data.substring( segmentCount * segmentSize, currentSegmentEndIndex );
                segments.add( segment );
                ++segmentCount;
            }
            success = true;
            for ( int i = 0; i < segmentCount; ++i )
            {
                if ( !sendDataSegment( segments.get( i ), i, segmentCount, dataFeedID, subscriber ) )
                {
                    success = false;
                    break;
                }
            }
        }
        else
        {
            success = sendDataSegment( data, 0, 1, "", subscriber );
        }
        dataCache = data;
        return success;
    }
    
    /**
     * With a subscriber, only that messenger gets the message and only its failure count is
     * touched, if it is still listed. With null, every subscriber gets it, and the result is false
     * if any send threw.
     */
    protected synchronized boolean sendDataSegment( String dataSegment, int segmentIndex, int segmentCount, String segmentedDataID, Messenger subscriber )
    {
        boolean success = false;
        final Message msg = Message.obtain( null, 6 );
        msg.replyTo = replyTo;
        final Bundle bundle = new Bundle();
        // The feedInfo extras are copied first, so the keys put below override any same-named
        // entries in it.
        bundle.putAll( feedInfo );
        bundle.putInt( "feed_id", getFeedType() );
        bundle.putString( "data", dataSegment );
        bundle.putInt( "data_segment_index", segmentIndex );
        bundle.putInt( "data_segment_count", segmentCount );
        bundle.putString( "data_retriever_id", dataRetrieverID );
        bundle.putString( "data_segments_id", segmentedDataID );
        msg.setData( bundle );
        if ( subscriber != null )
        {
            int index = subscribers.indexOf( subscriber );
            try
            {
                subscriber.send( msg );
                if ( index > -1 )
                {
                    // A successful send resets the count, so only consecutive failures lead to
                    // removal.
                    subscriberFailureCounts.set( index, 0 );
                }
                success = true;
            }
            catch( Exception exception )
            {
                if ( index > -1 )
                {
                    subscriberFailureCounts.set( index, subscriberFailureCounts.get( index ) + 1 );
                }
            }
        }
        else
        {
            // Send data to all subscribers
            success = true;
            final int subscriberCount = subscribers.size();
            for ( int i = 0; i < subscriberCount; ++i )
            {
                try
                {
                    subscribers.get( i ).send( msg );
                    subscriberFailureCounts.set( i, 0 );
                }
                catch( Exception exception )
                {
                    success = false;
                    subscriberFailureCounts.set( i, subscriberFailureCounts.get( i ) + 1 );
                }
            }
        }
        return success;
    }
    
    /**
     * Does nothing after destroy(), and a retrieval starts only when no task is running.
     */
    public synchronized void update()
    {
        if ( destroyed )
        {
            return;
        }
        // Check if first time called or current time exceeded the desired feed interval
        final long currentTime_ms = SystemClock.elapsedRealtime();
        // Due when the regular interval elapsed, on the first call, or after a network error once
        // the retry interval elapsed. For example, with a 15-minute interval and an error, the
        // next try comes after 1 minute instead of 15.
        if ( dataRetrievalTask == null && ( currentTime_ms - lastRetrievalTime_ms > getIntervalMillis() || lastRetrievalTime_ms == 0 || ( networkError && currentTime_ms - lastRetrievalTime_ms > getNetworkErrorRetryMillis() ) ) )
        {
            dataRetrievalTask = new DataRetrievalTask();
            dataRetrievalTask.execute();
            // Time is recorded at the start, so a slow retrieval does not push back the next one;
            // networkError is cleared so the new task starts clean.
            lastRetrievalTime_ms = currentTime_ms;
            networkError = false;
            canceled = false;
        }
        else if ( dataRetrievalTask == null && lastSendSucceeded == false && dataCache != null )
        {
            // When no retrieval is due but the last broadcast failed, the cached payload is resent
            // on each update until one broadcast reaches every subscriber.
            lastSendSucceeded = sendData( dataCache );
        }

        // Remove subscribers that have too many failures
        ArrayList<Messenger> failedSubscribers = new ArrayList<Messenger>();
        // Candidates are collected first and removed afterwards, because removeSubscriber shifts
        // indexes in both lists. A messenger subscribed more than once only has its count
        // decremented per removal, so it stays listed.
        final int subscriberCount = subscribers.size();
        for ( int i = 0; i < subscriberCount; ++i )
        {
            if ( subscriberFailureCounts.get( i ) > SUBSCRIBER_FAILURE_COUNT )
            {
                failedSubscribers.add( subscribers.get( i ) );
            }
        }     
        for ( Messenger subscriber : failedSubscribers )
        {
            removeSubscriber( subscriber );
        }
    }
    
    /**
     * A running task is flagged as canceled and still finishes in onPostExecute; destroyed stops
     * later update() and addSubscriber() calls.
     */
    public synchronized void destroy()
    {
        if ( dataRetrievalTask != null )
        {
            canceled = true;
            lastSendSucceeded = false;
        }
        destroyed = true;
    }
    
    /**
     * Repeated subscriptions by the same messenger only raise its count; the messenger is added to
     * the lists once.
     */
    public synchronized void addSubscriber( Messenger messenger, boolean reUpload )
    {
        if ( destroyed )
        {
            return;
        }
        Integer count = subscriptionCounts.get( messenger );
        subscriptionCounts.put( messenger, count == null ? 1 : count + 1 );
        if ( count == null )
        {
            subscribers.add( messenger );
            subscriberFailureCounts.add( 0 );
        }
        // When idle, either start a fresh retrieval (sent to all subscribers when done)
        // or send the cached data to the subscriber, new or subscribing again.
        if ( dataRetrievalTask == null )
        {
            if ( reUpload )
            {
                // A reUpload starts a retrieval whose result goes to every subscriber, and it
                // resets the timer the same way update() does.
                dataRetrievalTask = new DataRetrievalTask();
                dataRetrievalTask.execute();
                lastRetrievalTime_ms = SystemClock.elapsedRealtime();
                networkError = false;
                canceled = false;
            }
            else if ( dataCache != null )
            {
                // Only the new or returning subscriber gets the cache.
                sendData( dataCache, messenger );
            }
        }
    }
    
    /**
     * Undoes one addSubscriber. The messenger leaves the lists only when its count reaches zero,
     * or if it was listed without a count.
     */
    public synchronized void removeSubscriber( Messenger messenger )
    {
        Integer count = subscriptionCounts.remove( messenger );
        if ( count != null && count > 1 )
        {
            subscriptionCounts.put( messenger, count - 1 );
        }
        else if ( subscribers.contains( messenger ) )
        {
            // The failure count is removed by index before the messenger itself, while indexOf can
            // still find it.
            subscriberFailureCounts.remove( subscribers.indexOf( messenger ) );
            subscribers.remove( messenger );
        }
    }
    
    public synchronized int getSubscriberCount()
    {
        return subscribers.size();
    }
    
    /**
     * Runs getData() off the main thread and delivers the result in onPostExecute, which AsyncTask
     * calls on the main thread. The synchronized block there guards the shared state against
     * concurrent update() and subscriber calls.
     */
    protected class DataRetrievalTask extends AsyncTask<Void, Void, Integer> 
    {
        private String data;
        
        @Override
        protected Integer doInBackground( Void... params )
        {
            data = getData();
            // Null data counts as an error only when getData() also flagged a network error; null
            // without the flag is delivered as an ordinary result.
            return ( data == null && networkError ) ? RESULT_ERROR : RESULT_OK;
        }
        
        @Override
        protected void onPostExecute( Integer result )
        {
            synchronized( DataRetriever.this )
            {
                if ( result == RESULT_OK )
                {
                    lastSendSucceeded = sendData( data );
                }
                else
                {
                    // An error result broadcasts null to subscribers but keeps the previous
                    // payload cached, since sendData() would otherwise overwrite the cache with
                    // null.
                    final String cachedData = dataCache;
                    lastSendSucceeded = sendData( null );
                    dataCache = cachedData;
                }
                // Clearing the task lets the next update() or addSubscriber() start another
                // retrieval.
                dataRetrievalTask = null;
            }
        }
    }
}
