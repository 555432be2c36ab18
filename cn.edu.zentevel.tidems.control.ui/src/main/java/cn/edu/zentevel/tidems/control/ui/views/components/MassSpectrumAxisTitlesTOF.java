/*
 * Supplies axis titles for a spectrum plotted against time of flight in nanoseconds, with absolute
 * and relative abundance.
 */
package cn.edu.zentevel.tidems.control.ui.views.components;

import org.eclipse.chemclipse.swt.ui.support.AxisTitles;

public class MassSpectrumAxisTitlesTOF extends AxisTitles{

	public MassSpectrumAxisTitlesTOF() {
		super("TOF (ns)", "Time of flight (nanoseconds)", "abundance", "relative abundance");
	}
}
