/* Stand-in for ChemClipse's SeriesConverterMSD: a scan's ions as a series of m/z against abundance. */
package org.eclipse.chemclipse.msd.swt.ui.converter;

import java.util.List;

import org.eclipse.chemclipse.msd.model.core.IIon;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.swt.ui.series.ISeries;
import org.eclipse.chemclipse.swt.ui.series.Series;
import org.eclipse.chemclipse.swt.ui.support.Sign;

public class SeriesConverterMSD {

	public static ISeries convertExactMassSpectrum(IScanMSD massSpectrum, Sign sign) {
		List<IIon> ions = massSpectrum.getIons();
		double[] xSeries = new double[ions.size()];
		double[] ySeries = new double[ions.size()];
		double factor = sign == Sign.NEGATIVE ? -1 : 1;
		for(int i = 0; i < xSeries.length; i++) {
			xSeries[i] = ions.get(i).getIon();
			ySeries[i] = factor * ions.get(i).getAbundance();
		}
		return new Series(xSeries, ySeries, "Mass spectrum " + massSpectrum.getScanNumber());
	}
}
