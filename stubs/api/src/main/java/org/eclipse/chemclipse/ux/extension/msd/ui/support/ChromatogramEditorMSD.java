/* Stand-in for ChemClipse's chromatogram editor (MSD): shows the name and total-signal curve, and makes it the current selection. */
package org.eclipse.chemclipse.ux.extension.msd.ui.support;

import java.util.List;
import java.util.function.BiConsumer;

import javax.annotation.PostConstruct;

import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.msd.model.core.selection.ChromatogramSelectionMSD;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.swtchart.Chart;
import org.swtchart.ILineSeries;
import org.swtchart.ILineSeries.PlotSymbolType;
import org.swtchart.ISeries.SeriesType;

public class ChromatogramEditorMSD {

	private IChromatogramMSD chromatogram;
	private IChromatogramSelectionMSD chromatogramSelection;
	private Chart chart;

	@PostConstruct
	public void createControl(Composite parent, MPart part) throws Exception {
		chromatogram = (IChromatogramMSD)part.getTransientData().get(ChromatogramEditorSupport.CHROMATOGRAM);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText(chromatogram.getName());
		chart = new Chart(composite, SWT.NONE);
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		chart.getTitle().setText("Total signal");
		chart.getLegend().setVisible(false);
		chart.getAxisSet().getXAxis(0).getTitle().setText("scan");
		chart.getAxisSet().getYAxis(0).getTitle().setText("total signal");
		showTotalSignal();
		/* Scans added later (an acquisition running) extend the curve. */
		BiConsumer<IChromatogramSelectionMSD, Boolean> listener = (selection, forceReload) -> {
			if(selection.getChromatogram() == chromatogram && !chart.isDisposed()) {
				chart.getDisplay().asyncExec(this::showTotalSignal);
			}
		};
		ChromatogramSelectionMSD.addUpdateListener(listener);
		chart.addDisposeListener(e -> ChromatogramSelectionMSD.removeUpdateListener(listener));
		/* A chromatogram newly shown is a reload: the views adjust their intensity range to it. */
		chromatogramSelection = new ChromatogramSelectionMSD(chromatogram);
		chromatogramSelection.fireUpdateChange(true);
	}

	private void showTotalSignal() {
		if(chart.isDisposed()) {
			return;
		}
		List<IScan> scans = List.copyOf(chromatogram.getScans());
		double[] xSeries = new double[scans.size()];
		double[] ySeries = new double[scans.size()];
		for(int i = 0; i < xSeries.length; i++) {
			// ChemClipse's chromatogram editor plots the total signal against retention time; this
			// stub plots it against the scan number, which is 1 for the first scan.
			xSeries[i] = i + 1;
			ySeries[i] = scans.get(i).getTotalSignal();
		}
		ILineSeries series = (ILineSeries)chart.getSeriesSet().createSeries(SeriesType.LINE, "TIC");
		series.setXSeries(xSeries);
		series.setYSeries(ySeries);
		series.setSymbolType(PlotSymbolType.NONE);
		chart.getAxisSet().adjustRange();
		chart.redraw();
	}

	/** Showing the editor again makes its chromatogram the one the views show. */
	@Focus
	public void setFocus() {
		chart.setFocus();
		chromatogramSelection.fireUpdateChange(false);
	}
}
