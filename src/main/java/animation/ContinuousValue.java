/*
 * Maps an input onto a curve given by sorted keyframe times and values, clamping to the first or
 * last value outside the key range. In between it either interpolates linearly or eases along a
 * half sine wave between the two neighbouring keys. The constructor stores the arrays and only
 * logs when times are missing or not strictly increasing. getValue caches its last input and
 * output, so a repeated input returns the stored result straight away, and it throws when the two
 * arrays differ in length.
 */
package animation;

import java.io.File;

public final class ContinuousValue {

	public float[] times;
	public float[] values;
	public boolean linear;
	public float lastInput = Float.MIN_VALUE;
	public float lastOutput = 0;

	public ContinuousValue(float[] valueArray, float[] timeArray, boolean linear) {

		this.times = timeArray;
		this.values = valueArray;
		this.linear = linear;

		if (timeArray == null || timeArray.length == 0) {

			ViewUtils.logMessage("ContinuousValue: timeArray is null or has zero values");
			return;
		}

		// Each neighbouring pair must strictly increase; an equal pair such as 5, 5 also counts as
		// unsorted and logs the whole array.
		for (int j = 0; j < timeArray.length - 1; j++) {

			if (timeArray[j] >= timeArray[j + 1]) {

				String error = "ContinuousValue: timeArray is not unique or sorted ";
				StringBuilder elements = new StringBuilder();
				for (int k = 0; k < this.times.length; k++)
				{
					if (k == 0) {

						elements.append(this.times[k]);
					} else {

						elements.append(", ").append(this.times[k]);
					}
				}
				ViewUtils.logMessage(error + elements.toString());
				return;
			}
		}
	}

	public final float getValue(float input) {

		boolean same = input == lastInput;
		if (!same) lastInput = input;

		// Repeated calls with an unchanged input skip the search and the maths entirely.
		if (same) {

			return lastOutput;
		}

		if (times.length != values.length) {

			throw new IllegalArgumentException("In ContinuousValue.getValue(), Input arrays must be of the same size");
		}

		int timesLen = times.length;
		// An empty times array fails here with an index exception, because this runs before any
		// search.
		if (input <= times[0]) {

			lastOutput = values[0];
			return lastOutput;
		}
		else if (input >= times[timesLen - 1]) {

			lastOutput = values[timesLen - 1];
			return lastOutput;
		}
		else {

			int search = 1;
			int index = -1;
			File file = ViewUtils.baseDir;

			// Short arrays are scanned linearly, longer ones use a binary search
			if (times.length < 5) {

				if (input <= times[0]) {

					search = 0; index = 0;
				}
				else if (input >= times[times.length - 1]) {

					search = 0; index = times.length - 1;
				}

				// Only interior keys are scanned. An input in the last interval leaves search at
				// 1, so the binary search below still runs.
				for (int j = 1; j < times.length - 1 && search == 1; j++) {

					if (input < times[j]) {

						search = 0; index = j;
					}
				}
			}
			if (search == 1) {

				int low = 0;
				int high = times.length - 1;

				while (low <= high) {

					int mid = (high - low) / 2 + low;

					// This finds the lowest index whose time is at least the input. Because the
					// input is strictly above times[0], the index is always at least 1, so index -
					// 1 is valid.
					if (times[mid] >= input) {

						index = mid;
						high = mid - 1;
					} else {

						low = mid + 1;
					}
				}
			}

			float result = 0;

			if (linear) {

				float t0 = times[index - 1];
				float t1 = times[index];
				float v0 = values[index - 1];
				float v1 = values[index];
				// For example, times {0, 10, 20}, values {0, 100, 50} and input 5 give index 1 and
				// 0 + 100 * 5 / 10 = 50.
				result = v0 + (v1 - v0) * (input - t0) / (t1 - t0);
			}
			else {

				float t0 = times[index - 1];
				float v0 = values[index - 1];
				float t1 = times[index];
				float v1 = values[index];
				if (v0 == v1) {

					result = v1;
				}
				else {

					// Phase runs from -90 at t0 to 90 at t1. With the same example, phase is 0,
					// weight (sin 0 + 1) / 2 = 0.5, and the result is 50. When falling, the 180
					// shift makes the weight start at 1, so the curve still begins at v0.
					float phase = (input - t0) / ((t1 - t0)) * 180.0f - 90.0f;
					float weight = v0 < v1 ? (float) (Math.sin(Math.toRadians(phase)) + 1) / 2 : (float) (Math.sin(Math.toRadians((phase + 180.0f))) + 1) / 2;
					result = v0 < v1 ? v0 + (v1 - v0) * weight : (v0 - v1) * weight + v1;
				}
			}

			lastOutput = result;
			return lastOutput;
		}
	}
}
