/* Stand-in for ChemClipse's AxisTitles: keeps the four titles it is given. */
package org.eclipse.chemclipse.swt.ui.support;

public class AxisTitles implements IAxisTitles {

	private final String xAxisBottom, xAxisTop, yAxisLeft, yAxisRight;

	public AxisTitles(String xAxisBottom, String xAxisTop, String yAxisLeft, String yAxisRight) {
		this.xAxisBottom = xAxisBottom;
		this.xAxisTop = xAxisTop;
		this.yAxisLeft = yAxisLeft;
		this.yAxisRight = yAxisRight;
	}

	@Override
	public String getXAxisBottomTitle() {
		return xAxisBottom;
	}

	@Override
	public String getXAxisTopTitle() {
		return xAxisTop;
	}

	@Override
	public String getYAxisLeftTitle() {
		return yAxisLeft;
	}

	@Override
	public String getYAxisRightTitle() {
		return yAxisRight;
	}
}
