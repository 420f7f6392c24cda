package valrarix._engine30;

import java.util.Random;

/**
 * One random source for the engine.
 */
public class GlobalRand {
	private static final Random random = new Random();

	/**
	 * A float from min (inclusive) to max (exclusive).
	 */
	public static float floatRange(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * An int from min (inclusive) to max (exclusive).
	 */
	public static int intRange(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static boolean flipCoin() {
		return random.nextBoolean();
	}
}
