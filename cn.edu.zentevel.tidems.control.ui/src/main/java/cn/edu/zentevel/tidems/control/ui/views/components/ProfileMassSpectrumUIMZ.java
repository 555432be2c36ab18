/*
 * Plots the selected scan against m/z using the standard mass spectrum axis titles. The scan is
 * converted through SeriesConverterMSD with positive sign.
 */
package cn.edu.zentevel.tidems.control.ui.views.components;

import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.chemclipse.msd.swt.ui.components.MassSpectrumAxisTitles;
import org.eclipse.chemclipse.msd.swt.ui.converter.SeriesConverterMSD;
import org.eclipse.chemclipse.swt.ui.series.ISeries;
import org.eclipse.chemclipse.swt.ui.support.Sign;
import org.eclipse.swt.widgets.Composite;

public class ProfileMassSpectrumUIMZ extends AbstractProfileMassSpectrumUITideMS{

	public ProfileMassSpectrumUIMZ(Composite parent, int style) {
		super(parent, style, new MassSpectrumAxisTitles());
	}
	
	@Override
	public ISeries getViewSeries() {
	
		IChromatogramSelectionMSD chromatogramSelection = getChromatogramSelection();
		// The inherited setViewSeries calls this only after it has found a non-null selected scan.
		IScanMSD massSpectrum = chromatogramSelection.getSelectedScan();
		return SeriesConverterMSD.convertExactMassSpectrum(massSpectrum, Sign.POSITIVE);
	}
}
