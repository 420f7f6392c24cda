package syvavo.adidas.datafeed;

/**
 * Parser of the social-post feed (id 3).
 */
public class TwitterDataParser extends valrarix._syvavo.datafeed.TwitterDataParser
{
	@Override
	protected String getDefaultTeam()
	{
		return "common";
	}
}
