/*
 * Fetches a team's recent tweets through the feed server. getData asks the subclass for
 * Credentials, builds a get-user-timeline URI from the API key, signature, token, screen name and
 * count, and reads the reply with CredentialsCheckResponseHandler. It then prepends a team object
 * for TwitterDataParser to read. An authentication failure sets forceCredentialsRefresh so that
 * the next getData requests refreshed credentials. doesFeedMatch treats two subscriptions as one
 * feed when type and team agree.
 */
package valrarix._syvavo.datafeed;

import android.os.Bundle;
import android.text.TextUtils;

import valrarix._datafeed.DataRetriever;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class TwitterDataRetriever extends DataRetriever
{
	private static final int MESSAGE_COUNT = 20;
	/**
	 * Set after an authentication failure and cleared once credentials have been obtained again.
	 */
	protected boolean forceCredentialsRefresh = false;
	
	protected abstract Credentials getCredentials(boolean forceRefresh) throws HttpException;
	protected abstract String getTwitterScreenNameForTeam(String team);
	
	public static Credentials createDefaultTwitterCredentials(String apiKey)
	{
		return createDefaultTwitterCredentials(apiKey, null);
	}
	
	public static Credentials createDefaultTwitterCredentials(String apiKey, String clientSignature)
	{
		// 25 * 60 * 1000 = 1,500,000 ms, a 25-minute token lifetime before Credentials refetches.
		return new Credentials(apiKey, clientSignature, (long)(25 * 60 * 1000), new Credentials.AuthServerURI()
		{	
			@Override
			public URI getAuthServerURI(String apiKey, String signature) throws URISyntaxException
			{
				return TextUtils.isEmpty(signature) ? 
						DataFeed.getFeedServerURI("/twitter/auth/", "api_key=" + apiKey) : // when no signature is supplied, assume that the api_key is valid for no signature
							DataFeed.getFeedServerURI("/twitter/auth/", "api_key=" + apiKey + "&sig=" + signature);
			}
		});
	}
	
	@Override
	public boolean doesFeedMatch(int feedType, Bundle feedInfo)
	{
		boolean s = false;
		// Matches when the type agrees and either both bundles are null, or both are present with
		// equal team strings or both without a team. Example: "A" against "A" gives true, and a
		// bundle against null gives false.
		if (feedType == getFeedType())
		{
			if (feedInfo != null && this.feedInfo != null)
			{
				String oldTeam = feedInfo.getString(DataFeed.KEY_TEAM);
				String newTeam = this.feedInfo.getString(DataFeed.KEY_TEAM);
				if ((oldTeam != null && newTeam != null && oldTeam.contentEquals(newTeam)) || (oldTeam == null && newTeam == null))
				{
					s = true;
				}
			}
			else if (feedInfo == null && this.feedInfo == null)
			{
				s = true;
			}
		}
		return s;
	}
	
	protected int getMessageCount()
	{
		return MESSAGE_COUNT;
	}
	
	@Override
	public String getData()
	{
		String data = null;
		
		// Assume that the feedInfo is a Bundle with a team String key kv pair to get Twitter data for.
		if (feedInfo != null)
		{
			String team = feedInfo.getString(DataFeed.KEY_TEAM);
			if (!TextUtils.isEmpty(team))
			{
				String name = getTwitterScreenNameForTeam(team);
				if (!TextUtils.isEmpty(name))
				{
					Credentials credentials;
					try
					{
						// On failure the force flag stays set, so the next attempt still forces a
						// refresh.
						credentials = getCredentials(forceCredentialsRefresh);
					}
					catch (Exception e1)
					{
						setNetworkError(true);
						return null;
					}
					forceCredentialsRefresh = false;
					
					String apiKey = credentials.getAPIKey();
					String sig = credentials.getSignature();
					String token = credentials.getToken();
					
					URI twitterURI;
					try
					{
						// construct a URI for Twitter user timline requests
						twitterURI = DataFeed.getFeedServerURI(
								"/twitter/get-user-timeline/", 
								"api_key=" + apiKey + "&sig=" + sig + "&token=" + token + "&screenName=" + name + "&count=" + getMessageCount() + "&retweets=0&replies=0&fullObj=0");
					}
					catch (URISyntaxException e)
					{
						return data;
					}
					final HttpClient httpClient = new DefaultHttpClient();
					final HttpGet httpGet = new HttpGet(twitterURI);
					// Throws CredentialsAuthException when the body starts with expired-token or
					// invalid-credentials text.
					final ResponseHandler<String> responseHandler = new CredentialsCheckResponseHandler();
					try
					{
						data = httpClient.execute(httpGet, responseHandler);
						
						// Prepend the team as the first array element so the parser knows which team the posts belong to.
						if (data.startsWith("["))
						{
							// Example: [{"text":"hi"}] becomes [{"team":"X"},{"text":"hi"}]; quote
							// escapes the team name. A body not starting with "[" is returned
							// unchanged, and the parser then delivers an empty list with its
							// default team.
							data = "[{\"team\":" + JSONObject.quote(team) + "}," + data.substring(1);
						}
					}
					catch (CredentialsAuthException cae)
					{
						// This catch must come before the general one, since
						// CredentialsAuthException is an IOException; data stays null.
						setNetworkError(true);
						forceCredentialsRefresh = true;
					}
					catch (Exception e)
					{
						setNetworkError(true);
					}
					finally
					{
						// A new client is created per call, so its connections are closed on every
						// exit path.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		}
		
		return data;
	}

	@Override
	protected long getIntervalMillis()
	{
		// One hour in milliseconds.
		return 3600000;
	}

}
