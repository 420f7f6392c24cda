/*
 * Picks ticker text to show on a timer, drawing it from data feeds that subscribers fill and
 * falling back to a default list. The owner calls onUpdate with elapsed time, and onUpdate both
 * syncs feed subscriptions with the enabled, allowDataRequests and team flags and, when the
 * countdown runs out, hands new text to the TickerTaskListener. Feed data arrives through
 * onTickerDataReceived and is kept per feed ID in tickerData, which selectTickerText reads with
 * weighting from getFrequencyForDataFeedID. Subclasses supply the feed IDs, weights, per-feed
 * string choice and default list. onDestroy must be called to drop the subscriptions and the
 * listener registration made in the constructor.
 */
package valrarix._syvavo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import valrarix._syvavo.datafeed.DataFeed;
import valrarix._datafeed.DataFeedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TickerManager implements DataFeedListener 
{
	// --------------------------------------------------------------------------------------------
	public interface TickerTextData
	{
		public void setTextData(String textData);
		public String getTextData();
	}
	
	// --------------------------------------------------------------------------------------------
	// TASK LISTENER INTERFACE
	// --------------------------------------------------------------------------------------------
	public interface TickerTaskListener
	{
		void onUpdateTickerText(String tickerText);
	}

	private static final int TICKER_MAX_CHARS = 180;
	private static final int TICKER_MIN_CHARS = 25;
	private static final float TICKER_UPDATE_RATE = 90.0f;
	/**
	 * Valid ticker strings per feed ID; each list is reused in place, so holders of a list see
	 * later updates.
	 */
	private final SparseArray<ArrayList<String>> tickerData = new SparseArray<ArrayList<String>>();
	/**
	 * Scratch list rebuilt on every selection; a feed ID appears here once per unit of its
	 * frequency.
	 */
	private final ArrayList<Integer> tickerDataFeedSelectionList = new ArrayList<Integer>();
	
    protected TickerTaskListener tickerTaskListener = null;

    protected String team;
    protected boolean enabled;
    private boolean allowDataRequests;
	private boolean subscribed;
	private String subscribedTeam;
	
	/**
	 * Countdown in the units of onUpdate's timeDeltaS; starting at 0 makes the first enabled
	 * update fire at once.
	 */
	private float nextTickerUpdate;
	/**
	 * Position in the default list, advanced round-robin each time the fallback is used.
	 */
	private int tickerDefaultIndex;
	
    private final DataFeed.DataFeedServiceListener dataFeedServiceListener;
	
	// --------------------------------------------------------------------------------------------
	public TickerManager(DataFeed.DataFeedServiceListener dataFeedServiceListener)
    {
        team = "common";
        enabled = false;
        allowDataRequests = false;
		subscribed = false;
		subscribedTeam = "common";
		
		nextTickerUpdate = 0.0f;
		tickerDefaultIndex = 0;

        this.dataFeedServiceListener = dataFeedServiceListener;
        // Registers before any subscription so replies from the feed service reach this instance;
        // onDestroy undoes it.
        DataFeed.registerDataFeedListener(this);
    }

	// --------------------------------------------------------------------------------------------
	public void setAllowDataRequests(boolean allow)
	{
		allowDataRequests = allow;
		// Applies the new flag right away instead of waiting for the next onUpdate.
		handleTickerSubscriptions(false);
	}

	// --------------------------------------------------------------------------------------------
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		handleTickerSubscriptions(false);
	}

	// --------------------------------------------------------------------------------------------
	public synchronized void setTeam(String newteam)
	{
		String oldTeam = team;
		team = newteam;
		// Only a real change clears the cached strings, so old-team text is never shown for the
		// new team; the resubscription itself happens in the next handleTickerSubscriptions call,
		// which compares team with subscribedTeam.
		if (!TextUtils.equals(oldTeam, team)) 
		{
			List<Integer> dataFeedIDs = getTickerDataFeedIDs();
			for (Integer id : dataFeedIDs)
			{
			    ArrayList<String> dataFeedData = tickerData.get(id);
			    if (dataFeedData != null)
			    {
			        dataFeedData.clear();
			    }
            }
		}
	}
	
	// --------------------------------------------------------------------------------------------
	public final synchronized void setTickerTaskListener(TickerTaskListener listener) 
	{
		tickerTaskListener = listener;
	}

	// --------------------------------------------------------------------------------------------
	public final float getTimeToNextTickerUpdate() { return nextTickerUpdate; }

	// --------------------------------------------------------------------------------------------
	public synchronized String getNextTickerText()
	{
		String tickerText = selectTickerText();
		return tickerText;
	}
	
	// --------------------------------------------------------------------------------------------
	public synchronized void onUpdate(float timeDeltaS)
	{
		// Runs every tick so changes to team, enabled or allowDataRequests turn into subscribe or
		// unsubscribe calls.
		handleTickerSubscriptions(false);
		
		if (enabled) 
		{
			nextTickerUpdate -= timeDeltaS;
			// With the default rate of 90 and deltas of 30, the countdown goes 90, 60, 30, 0, so
			// text fires on every third update after the first.
			if (nextTickerUpdate <= 0.0f)
			{
				// The countdown is reset rather than reduced by the overshoot, so leftover
				// negative time is dropped.
				nextTickerUpdate = getTickerUpdateRate();
				String tickerText = getNextTickerText();
				
				if (tickerTaskListener != null) {
					tickerTaskListener.onUpdateTickerText(tickerText);
				}
			}
		}
	}

	// --------------------------------------------------------------------------------------------
	public void onDestroy()
	{
		// Passing true forces shouldSubscribe to false, so every feed is unsubscribed even while
		// enabled.
		handleTickerSubscriptions(true);
		DataFeed.unregisterDataFeedListener(this);
	}
	
	// --------------------------------------------------------------------------------------------
    public void reset()
    {
        // Makes the next enabled onUpdate produce text at once.
        nextTickerUpdate = 0;
    }
	
	// --------------------------------------------------------------------------------------------
	// IMPLEMENTATION OF DATA FEED LISTENER
    protected abstract void checkDataFeedDataChanged(int feedID, List<String> oldData, List<String> newData);
    
	// --------------------------------------------------------------------------------------------
	@Override
	public void onSubscriptionSuccess(int feedID, Bundle bundle) {}

	// --------------------------------------------------------------------------------------------
	@Override
	public void onSubscriptionFailure(int feedID, Bundle bundle) {}

	// --------------------------------------------------------------------------------------------
	@Override
	public void onUnsubscriptionSuccess(int feedID, Bundle bundle) {}

	// --------------------------------------------------------------------------------------------
	@Override
	public void onUnsubscriptionFailure(int feedID, Bundle bundle) {}

	// --------------------------------------------------------------------------------------------------------------
    protected synchronized final void onTickerDataReceived(int feedID, List<? extends TickerTextData> tickerTextData) 
	{
		// A null or empty delivery keeps the feed's previous strings rather than blanking it.
		if (tickerTextData != null && tickerTextData.size() > 0) 
		{
		    ArrayList<String> tickerDataFeedData = tickerData.get(feedID);
            if (tickerDataFeedData == null) {
                tickerDataFeedData = new ArrayList<String>();
                tickerData.put(feedID, tickerDataFeedData);
            }
            // clone the data before we clear/update it
		    @SuppressWarnings("unchecked")
            ArrayList<String> oldTickerDataFeedData = (ArrayList<String>)tickerDataFeedData.clone();
			// Clearing in place keeps the same list object stored in tickerData for this feed.
			tickerDataFeedData.clear();

			for (TickerTextData data : tickerTextData)
			{
				// Strings outside the length limits or null entries are dropped, so a delivery may
				// leave the feed empty, which removes it from selection.
				if (data != null && stringLengthValid(data.getTextData()))
				{
					tickerDataFeedData.add(data.getTextData());
				}
			}

            // Receives the previous contents and the new list, letting subclasses react to a
            // change.
            checkDataFeedDataChanged(feedID, oldTickerDataFeedData, tickerDataFeedData);
		}
	}

	// --------------------------------------------------------------------------------------------
	protected abstract List<Integer> getTickerDataFeedIDs();
	// --------------------------------------------------------------------------------------------
	protected int getTickerMinCharacters() {
		return TICKER_MIN_CHARS;
	}

	// --------------------------------------------------------------------------------------------
	protected int getTickerMaxCharacters() {
		return TICKER_MAX_CHARS;
	}

	// --------------------------------------------------------------------------------------------
	protected float getTickerUpdateRate() {
		return TICKER_UPDATE_RATE;
	}

	// ------------------------------------------------------------------------------------------------
	protected abstract int getFrequencyForDataFeedID(int dataFeedID);

	// ------------------------------------------------------------------------------------------------
	protected abstract String selectStringFromDataFeedData(int id, List<String> data);
    protected abstract List<String> getDefaultTickerList();

	// ------------------------------------------------------------------------------------------------
	protected Bundle getDataFeedBundleForID(int id, String team)
    {
	    Bundle bundle = new Bundle();
        bundle.putString("team", team);
        return bundle;
    }
	
	// ------------------------------------------------------------------------------------------------
	protected final void subscribeDataFeed(int feedID, Bundle bundle)
    {
	    DataFeed.subscribeFeed(dataFeedServiceListener, feedID, bundle);
    }
	
    // ------------------------------------------------------------------------------------------------
    protected final void unsubscribeDataFeed(int feedID, Bundle bundle)
    {
        DataFeed.unsubscribeFeed(dataFeedServiceListener, feedID, bundle);
    }
	
	// ------------------------------------------------------------------------------------------------
	protected void handleDataFeedSubscription(int id, boolean shouldSubscribe, boolean isSubscribed2, String team)
	{
        // Built with subscribedTeam, the team of the current subscription, so an unsubscribe names
        // the feed that was actually requested.
        Bundle bundle = getDataFeedBundleForID(id, subscribedTeam);

	    if (shouldSubscribe)
	    {
            // unsubscribe from the previous team's feed first if currently subscribed
            if (subscribed) {
                unsubscribeDataFeed(id, bundle);
            }

            // A fresh bundle with the new team is needed because the first one carried the old
            // team.
            bundle = getDataFeedBundleForID(id, team);
            subscribeDataFeed(id, bundle);
	    }
	    else
	    {
	        unsubscribeDataFeed(id, bundle);
	    }
	}
    
	// --------------------------------------------------------------------------------------------
	protected final synchronized void handleTickerSubscriptions(boolean ignoreEnabled)
    {
        // While data requests are disallowed nothing changes, and subscribed and subscribedTeam
        // keep their old values until requests are allowed again.
        if (allowDataRequests) 
		{
	        boolean shouldSubscribe = enabled && !ignoreEnabled;
	
			// Acts on a change of state or of team; for example enabled with subscribed false
			// subscribes every feed, and a team change while subscribed unsubscribes the old
			// team's feeds and subscribes the new team's.
			if (shouldSubscribe != subscribed || !TextUtils.equals(team, subscribedTeam))
			{
				List<Integer> dataFeedIDs = getTickerDataFeedIDs();
				for (Integer id : dataFeedIDs)
				{
				    handleDataFeedSubscription(id, shouldSubscribe, subscribed, team);
				}
				
				// Recorded only after the calls are issued, so the next comparison sees the state
				// just requested.
				subscribedTeam = team;
				subscribed = shouldSubscribe;
			}
        }
    }

	// ------------------------------------------------------------------------------------------------
	private String selectTickerText() 
	{
		tickerDataFeedSelectionList.clear();
        
        // add the valid feed id's into the selection list, repeating however many times
        // as the frequency of the ticker, for a weighted selection
        List<Integer> dataFeedIDs = getTickerDataFeedIDs();
        for (Integer id : dataFeedIDs)
        {
        	List<String> tickerDataFeedData = tickerData.get(id);
        	// Feeds with no valid strings get no entries and can never be picked.
        	if (tickerDataFeedData != null && tickerDataFeedData.size() > 0) 
        	{
        	    // A frequency of 0 or less adds nothing, so such a feed is skipped; frequencies 1
        	    // and 3 make the second feed three times as likely.
        	    int frequency = getFrequencyForDataFeedID(id);
	        	for (int i = 0; i < frequency; i++) {
	        		tickerDataFeedSelectionList.add(id);
	        	}
		    }
		}

		// grab a random item out of the list, which signals the data to use
        String dataText;
		// A value of 0 selects the default list, and a value n above 0 selects entry n - 1 of the
		// weighted list.
		int dataFeedSelection = GlobalRand.intRange(0, tickerDataFeedSelectionList.size() + 1);
		if (dataFeedSelection > 0) 
		{
			Integer dataFeedID = tickerDataFeedSelectionList.get(dataFeedSelection - 1);
			List<String> tickerDataFeedData = tickerData.get(dataFeedID);
			dataText = selectStringFromDataFeedData(dataFeedID, tickerDataFeedData);
		} 
		else 
		{
			// fall back default static text
			List<String> defaultTickerText = getDefaultTickerList();
			if (defaultTickerText != null && defaultTickerText.size() > 0) {
				// With three default strings the index cycles 0, 1, 2, 0 across fallback picks.
				dataText = defaultTickerText.get(tickerDefaultIndex);
				tickerDefaultIndex = (tickerDefaultIndex + 1) % defaultTickerText.size();
			} else {
				// An empty string is returned when neither feeds nor defaults provide text.
				dataText = "";
			}
		}

		return dataText;
	}

	// ------------------------------------------------------------------------------------------------
	private boolean stringLengthValid(String tickerText) 
	{
		int stringLength = tickerText == null ? 0 : tickerText.length();
		// Both bounds are exclusive: with defaults 25 and 180, lengths 26 to 179 pass, while 25,
		// 180 and null (length 0) fail.
		boolean stringLengthValid = stringLength > getTickerMinCharacters() && stringLength < getTickerMaxCharacters();
		return stringLengthValid;
	}
}
