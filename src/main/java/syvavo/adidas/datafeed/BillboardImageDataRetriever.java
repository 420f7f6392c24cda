package syvavo.adidas.datafeed;

import syvavo.adidas.TeamInfo;

import valrarix._syvavo.data.Billboard;
import valrarix._syvavo.datafeed.Credentials;
import valrarix._syvavo.datafeed.DataFeed;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The billboard image feed (id 1): the feed server's zones, the images listed for each zone in the
 * team's group, downloaded into the app's files.
 */
public class BillboardImageDataRetriever extends valrarix._syvavo.datafeed.BillboardImageDataRetriever
{
	private final Credentials credentials = TwitterDataRetriever.createDefaultTwitterCredentials(
			TwitterDataRetriever.API_KEY, TwitterDataRetriever.CLIENT_SIGNATURE);

	@Override
	protected Credentials getCredentials()
	{
		return credentials;
	}

	@Override
	protected URI getZoneListURI(String apiKey, String sig, String token) throws URISyntaxException
	{
		return DataFeed.getFeedServerURI("/billboards/zones/", "api_key=" + apiKey + "&sig=" + sig + "&token=" + token);
	}

	@Override
	protected URI getImageListURI(String apiKey, String sig, String token, int zoneId) throws URISyntaxException
	{
		return DataFeed.getFeedServerURI("/billboards/images/", "api_key=" + apiKey + "&sig=" + sig + "&token=" + token + "&zoneId=" + zoneId);
	}

	@Override
	protected Billboard.Type getBillboardTypeFromZoneName(String zoneName)
	{
		return Billboard.Type.parseBillboardType(zoneName);
	}

	/**
	 * A zone's images are grouped by billboard category; only the team's own category is shown.
	 */
	@Override
	protected boolean isValidGroup(String groupName, String team, String zoneName)
	{
		TeamInfo.init();
		return groupName.equalsIgnoreCase(TeamInfo.getBillboardCategory(team));
	}

	@Override
	protected void updateBillboardImageTask(BillboardImageTask task, String team, String groupName, String zoneName)
	{
	}
}
