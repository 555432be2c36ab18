/* Stand-in for ChemClipse's ISeries: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.swt.ui.series;

public interface ISeries {

	String getId();

	double[] getXSeries();

	double[] getYSeries();
}
