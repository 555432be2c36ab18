/* Stand-in for Nebula's AbstractScale: the range, log flag and tick hint a gauge's scale keeps. */
package org.eclipse.nebula.visualization.xygraph.linearscale;

public abstract class AbstractScale {

	private Range range = new Range(0, 100);
	private boolean logScale;
	private int majorTickMarkStepHint = 30;

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean isLogScaleEnabled() {
		return logScale;
	}

	public void setLogScale(boolean logScale) {
		this.logScale = logScale;
	}

	public int getMajorTickMarkStepHint() {
		return majorTickMarkStepHint;
	}

	public void setMajorTickMarkStepHint(int majorTickMarkStepHint) {
		this.majorTickMarkStepHint = majorTickMarkStepHint;
	}
}
