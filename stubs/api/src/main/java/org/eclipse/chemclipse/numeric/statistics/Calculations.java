/* Stand-in for ChemClipse's Calculations: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.numeric.statistics;

import java.util.Arrays;

public class Calculations {

	private Calculations() {
	}

	/** The largest value, 0 for no values. */
	public static float getMax(float[] values) {

		if(values.length == 0) {
			return 0;
		}
		float max = values[0];
		for(float value : values) {
			max = Math.max(max, value);
		}
		return max;
	}

	/** The middle of the sorted values (the mean of the two middle ones for an even count), 0 for no values. */
	public static float getMedian(float[] values) {

		if(values.length == 0) {
			return 0;
		}
		float[] sorted = values.clone();
		Arrays.sort(sorted);
		int middle = sorted.length / 2;
		return sorted.length % 2 == 1 ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2.0f;
	}
}
