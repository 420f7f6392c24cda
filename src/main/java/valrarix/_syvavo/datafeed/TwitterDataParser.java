/*
 * Parses a JSON array whose first element carries a "team" name, as prepended by
 * TwitterDataRetriever.getData, and whose later elements carry "text" and "created_at". Each later
 * element becomes a TwitterPost, and the team and post list are delivered to every
 * TwitterDataFeedListener in the listener list. Subclasses supply the team used when the header
 * lacks one.
 */
package valrarix._syvavo.datafeed;

import valrarix._syvavo.data.TwitterPost;
import valrarix._datafeed.DataFeedListener;
import valrarix._datafeed.DataParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TwitterDataParser extends DataParser
{
	private final SimpleDateFormat dateFormat;
	
	public TwitterDataParser()
	{
		// Matches timestamps in the form "Wed Aug 27 13:08:45 +0000 2008"; ZZZZZ reads the numeric
		// offset.
		dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.US);
	}
	
	@Override
	public void parse(String data, ArrayList<DataFeedListener> listeners)
	{
		if (data != null)
		{
			ArrayList<TwitterPost> posts = new ArrayList<TwitterPost>();
			String team = getDefaultTeam();
			
			try
			{
				JSONArray twitterJSONArray = new JSONArray(data);
				for (int i = 0; i<twitterJSONArray.length(); i++)
				{
					JSONObject jsonObject = twitterJSONArray.getJSONObject(i);
					// Element 0 is consumed as the team header and never becomes a post.
					if (i == 0)
					{
						team = getStringFromJSON(jsonObject, "team", team);
					}
					else
					{
						String text = getStringFromJSON(jsonObject, "text", "");
						String time = getStringFromJSON(jsonObject, "created_at", "");
						
						TwitterPost post = new TwitterPost();
						post.text = text;
						try
						{
							// An unparseable or empty time leaves post.time at whatever
							// TwitterPost sets by default.
							post.time = dateFormat.parse(time);
						}
						catch (Exception e)
						{
						}
						posts.add(post);
					}
				}
			}
			catch (Exception e)
			{
			}
			
			// Listeners are notified even after a JSON error, with the posts gathered before it,
			// possibly none, and the default team if the header was not read.
			if (listeners != null)
			{
				for (DataFeedListener listener : listeners)
				{
					if (listener != null && listener instanceof TwitterDataFeedListener)
					{
						((TwitterDataFeedListener)listener).onTwitterDataRetrieved(team, posts);
					}
				}
			}
		}
	}
	
	private String getStringFromJSON(JSONObject json, String name, String defValue)
	{
		try
		{
			// A missing key or a value that cannot be read as a string keeps the default.
			defValue = json.getString(name);
		}
		catch (Exception e)
		{
		}
		return defValue;
	}
	
	protected abstract String getDefaultTeam();

}
