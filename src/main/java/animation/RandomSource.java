/*
 * Wraps a fixed-seed Random with inclusive-range, bounded and percentage helpers.
 */
package animation;

import java.util.Random;

public class RandomSource {
	public Random random;

	public RandomSource(int kind) {
		// Kind 1 leaves the generator unset
		if (kind != 1) {
			random = new Random(22L);
		}
	}

	public final int nextIntInRange(int low, int high) {
		// Both ends are inclusive, so (3, 5) calls nextInt(3) and gives 3, 4 or 5.
		return low + random.nextInt(high - low + 1);
	}

	public final int nextIntBelow(int upperExclusive) {
		return nextIntInRange(0, upperExclusive - 1);
	}

	public final boolean chance(int p) {
		return nextIntInRange(1, 100) <= p;
	}
}
