package valrarix._syvavo;

import java.util.Random;

/**
 * One random source shared by the ticker, the billboards, the stadium and the widget.
 */
public class GlobalRand
{
	private static final Random random = new Random();

	/**
	 * An int from min (inclusive) to max (exclusive).
	 */
	public static synchronized int intRange(int min, int max)
	{
		return min + random.nextInt(max - min);
	}

	/**
	 * A float from min (inclusive) to max (exclusive).
	 */
	public static synchronized float floatRange(float min, float max)
	{
		return min + random.nextFloat() * (max - min);
	}

	public static synchronized boolean flipCoin()
	{
		return random.nextBoolean();
	}
}
