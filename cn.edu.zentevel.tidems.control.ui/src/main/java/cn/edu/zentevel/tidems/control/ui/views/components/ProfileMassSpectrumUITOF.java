/*
 * Plots one raw scan read directly from the chromatogram's HDF5 file against time of flight. Each
 * point's x is its index times a dwell time taken from the acquisition attributes, and its y is
 * the stored value minus the scan's min attribute.
 */
package cn.edu.zentevel.tidems.control.ui.views.components;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Reader;

import cn.edu.zentevel.tidems.control.devices.adcard.driver.ADCard9982NativeLib;

import java.io.File;

import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.chemclipse.swt.ui.series.ISeries;
import org.eclipse.chemclipse.swt.ui.series.Series;
import org.eclipse.swt.widgets.Composite;

public class ProfileMassSpectrumUITOF extends AbstractProfileMassSpectrumUITideMS{

	public ProfileMassSpectrumUITOF(Composite parent, int style) {
		super(parent, style, new MassSpectrumAxisTitlesTOF());
	}
	
	@SuppressWarnings("deprecation")
	private ISeries getSeriesFromFile(IChromatogramSelectionMSD chromatogramSelection){
		
		File file = chromatogramSelection.getChromatogram().getFile();
		// The scan number names the dataset read below, as TIDEMS_DATA/SCAN followed by that
		// number.
		int scanIndex = chromatogramSelection.getSelectedScan().getScanNumber();
		
		IHDF5Reader reader = HDF5Factory.openForReading(file);
		double dwellTime = getDwellTime(reader);
		
		int[] data = reader.int32().readArray("TIDEMS_DATA/SCAN" + scanIndex);
		int min = reader.int32().getAttr("TIDEMS_DATA/SCAN" + scanIndex, "min");
		
		double[] xSeries = new double[data.length];
		double[] ySeries = new double[data.length];
		for(int i = 0;i < data.length;i++){
			xSeries[i] = i * dwellTime;
			// Shifts the baseline: a raw value of 120 with min 100 is plotted as 20.
			ySeries[i] = data[i] - min;
		}
		
		if(reader != null){
			reader.close();
			reader = null;
		}
		
		return new Series(xSeries, ySeries, "Mass spectrum " + scanIndex);
	}
	
	private double getDwellTime(IHDF5Reader reader){
		double dwellTime = 0;
		
		int divided_factor = reader.int32().getAttr("OVERVIEW/ADCARD", "clock_decimal");	
		int channel = reader.int32().getAttr("OVERVIEW/ADCARD", "channel_used");

		// Reduces to 1 / divided_factor; for example, a factor of 4 gives 0.25, and the bit test
		// below halves it to 0.125, so point 8 plots at x = 1.0.
		dwellTime = 1.0E9 / divided_factor / 1.0E9;
		if ((channel & ADCard9982NativeLib.EN_AD2G) != 0) {
			dwellTime /= 2;
		}
		
		return dwellTime;
	}
	
	@Override
	public ISeries getViewSeries() {
	
		IChromatogramSelectionMSD chromatogramSelection = getChromatogramSelection();
		if(chromatogramSelection != null){
			return getSeriesFromFile(chromatogramSelection);
		}
		
		// With no selection, a two-point zero series is returned, so callers always receive a
		// series.
		double[] xSeries = {0.0, 0.0};
		double[] ySeries = {0.0, 0.0};
		return new Series(xSeries, ySeries, "no mass spectrum available");
	}
	
}
