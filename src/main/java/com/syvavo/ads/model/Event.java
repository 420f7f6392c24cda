package com.syvavo.ads.model;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.db.HappAdDBEventModel;

import java.util.Calendar;

/**
 * A named event counter, stored in the database, with the time of its last occurrence.
 */
public class Event{

	private String eventName;
	private int count;
	private long timeLastOccurred;
	
	
	/**
	 * Constructor to initialize a new Event
	 * @param eventName
	 */
	public Event(String eventName){
		this.eventName = eventName;
		this.count = 0;
		// A new event starts at count 0 with the current time as its last occurrence.
		this.timeLastOccurred = java.util.Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * This overridden constructor when no parameters are provided for
	 * data hydrating purpose
	 */
	public Event(){
		
	}
	
	/**
	 * Whenever an event occurs, call this api to increment corresponding counter. If the event hasn't occured 
	 * previously this new event is inserted into the db.Takes an event name and increments the corresponding event's count or inserts the event into the db.
	 * @param context
	 * @return event count
	 */
	public static int addCount(Context context, String eventName) {
		// The returned number is the count including this occurrence, and Rule.addCount compares
		// it against thresholds.
		Event event = getEventByName(context, eventName);
		int count;
		if (event != null) {
			count = event.getCount() + 1;
			event.setCount(count);
			event.setTimeLastOccurred(java.util.Calendar.getInstance()
					.getTimeInMillis());
			HappAdDBEventModel.updateEventCount(context, event);
			Log.v("Increment Count", eventName);
		} else { // Insert operation since no event present 
			insertEvent(context, eventName);
			Log.v("Insert Event", eventName);
			// The first occurrence of an event always reports 1.
			count = 1;
		}
		return count;
	}
	
	/**
	 * Inserts an event to db.
	 * @param context
	 * @param eventName
	 */
	public static void insertEvent(Context context,String eventName){
		HappAdDBEventModel.insertEvent(context, eventName);
	}
	
	/**
	 * Return the event based on input event name present in the database
	 * @param context
	 * @param eventName
	 * @return event
	 */
	public static Event getEventByName(Context context, String eventName) {
		Event event = HappAdDBEventModel.getEventByName(context, eventName);
		return event;
	}

	/**
	 * Get  eventName
	 * 
	 * @return eventName
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * Set eventName
	 * 
	 * @param eventName
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Get  count
	 * 
	 * @return count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Set count
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}


	/**
	 * Get  timeLastOccurred
	 * 
	 * @return timeLastOccurred
	 */
	public long getTimeLastOccurred() {
		return timeLastOccurred;
	}

	/**
	 * Set timeLastOccurred
	 * 
	 * @param timeLastOccurred
	 */
	public void setTimeLastOccurred(long timeLastOccurred) {
		this.timeLastOccurred = timeLastOccurred;
	}

}
