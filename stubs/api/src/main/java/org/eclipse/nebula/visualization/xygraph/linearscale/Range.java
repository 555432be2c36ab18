/* Stand-in for Nebula's Range: only the members the TideMS plug-ins call. */
package org.eclipse.nebula.visualization.xygraph.linearscale;

public class Range {

	private final double lower;
	private final double upper;

	public Range(double lower, double upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public double getLower() {
		return lower;
	}

	public double getUpper() {
		return upper;
	}
}
