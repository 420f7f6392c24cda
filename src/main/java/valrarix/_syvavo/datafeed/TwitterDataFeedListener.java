/*
 * Callback receiving a team name and its parsed posts from TwitterDataParser.
 */
package valrarix._syvavo.datafeed;

import valrarix._syvavo.data.TwitterPost;
import valrarix._datafeed.DataFeedListener;

import java.util.List;

public interface TwitterDataFeedListener extends DataFeedListener
{
	public void onTwitterDataRetrieved(String team, List<TwitterPost> twitterPosts);
}
