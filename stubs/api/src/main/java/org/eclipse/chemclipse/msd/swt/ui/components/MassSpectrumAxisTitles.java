/* Stand-in for ChemClipse's MassSpectrumAxisTitles: the axis titles of an m/z chart. */
package org.eclipse.chemclipse.msd.swt.ui.components;

import org.eclipse.chemclipse.swt.ui.support.AxisTitles;

public class MassSpectrumAxisTitles extends AxisTitles {

	public MassSpectrumAxisTitles() {
		super("m/z", "mass to charge ratio", "abundance", "relative abundance (%)");
	}
}
