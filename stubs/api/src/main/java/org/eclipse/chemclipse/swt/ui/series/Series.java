/* Stand-in for ChemClipse's Series: x and y values under an id. */
package org.eclipse.chemclipse.swt.ui.series;

public class Series implements ISeries {

	private final double[] xSeries;
	private final double[] ySeries;
	private final String id;

	public Series(double[] xSeries, double[] ySeries, String id) {
		this.xSeries = xSeries;
		this.ySeries = ySeries;
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public double[] getXSeries() {
		return xSeries;
	}

	@Override
	public double[] getYSeries() {
		return ySeries;
	}
}
