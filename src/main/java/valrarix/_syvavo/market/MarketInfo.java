package valrarix._syvavo.market;

/**
 * What an app sells through the team picker: the teams it unlocks for free in each product, and the
 * item that unlocks everything.
 */
public interface MarketInfo
{
	String[] getDefaultUnlockedWallpapers();

	String[] getDefaultUnlockedRingtones();

	String[] getDefaultUnlockedWidgets();

	String getUnlockAllKey();
}
