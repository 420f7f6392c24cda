package syvavo.adidas.datafeed;

import android.text.TextUtils;

import syvavo.adidas.TeamInfo;

import valrarix._syvavo.datafeed.Credentials;

import org.apache.http.HttpException;

/**
 * The ticker's social-post feed (id 3): the timelines of the two screen names the ticker follows.
 */
public class TwitterDataRetriever extends valrarix._syvavo.datafeed.TwitterDataRetriever
{
	static final String API_KEY = "YOUR_FEED_API_KEY";
	static final String CLIENT_SIGNATURE = "YOUR_FEED_CLIENT_SIGNATURE";

	private final Credentials credentials = createDefaultTwitterCredentials(API_KEY, CLIENT_SIGNATURE);

	@Override
	protected int getFeedType()
	{
		return 3;
	}

	@Override
	protected Credentials getCredentials(boolean forceRefresh) throws HttpException
	{
		credentials.refreshCredentials(forceRefresh);
		return credentials;
	}

	/**
	 * The ticker's team keys are the screen names themselves (TeamInfo's).
	 */
	@Override
	protected String getTwitterScreenNameForTeam(String team)
	{
		if (TextUtils.equals(team, TeamInfo.ADIDAS_TWITTER_SCREEN_NAME) || TextUtils.equals(team, TeamInfo.BRAZUCA_TWITTER_SCREEN_NAME))
		{
			return team;
		}
		return null;
	}
}
