/* Stand-in for ChemClipse's IAxisTitles: the titles of a chart's four axes. */
package org.eclipse.chemclipse.swt.ui.support;

public interface IAxisTitles {

	String getXAxisBottomTitle();

	String getXAxisTopTitle();

	String getYAxisLeftTitle();

	String getYAxisRightTitle();
}
