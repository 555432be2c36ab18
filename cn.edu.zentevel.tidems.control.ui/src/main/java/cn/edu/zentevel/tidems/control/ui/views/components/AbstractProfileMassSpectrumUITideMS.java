/*
 * Is a chart base for one profile spectrum, with its own mouse and keyboard navigation. Subclasses
 * supply the data through getViewSeries, and setViewSeries adds it as a filled red line when a
 * scan is selected. A left-button drag draws the yellow selection rectangle. mouseDown records the
 * start position and time, mouseMove stretches the rectangle, and mouseUp zooms to it or restores
 * the x range, depending on drag direction and length. A double-click restores the fit, the wheel
 * scales the upper intensity bound, and the arrow keys scroll or zoom the axes.
 */
package cn.edu.zentevel.tidems.control.ui.views.components;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.chemclipse.msd.swt.ui.components.AbstractProfileMassSpectrumUI;
import org.eclipse.chemclipse.swt.ui.series.ISeries;
import org.eclipse.chemclipse.swt.ui.support.Colors;
import org.eclipse.chemclipse.swt.ui.support.IAxisTitles;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ILineSeries.PlotSymbolType;
import org.swtchart.ISeries.SeriesType;
import org.swtchart.LineStyle;
import org.swtchart.Range;

public abstract class AbstractProfileMassSpectrumUITideMS extends AbstractProfileMassSpectrumUI{

	/**
	 * Pixel x of the last left-button press; mouseUp subtracts it from the release x to choose
	 * between zoom and undo.
	 */
	private int xStart;
	/**
	 * Press time; mouseUp ignores releases that come within 100 ms of the press, so plain clicks
	 * never zoom.
	 */
	private long clickedTimeInMilliseconds;
	private final Map<IAxis, Range> rangeMap = new HashMap<IAxis, Range>();

	public AbstractProfileMassSpectrumUITideMS(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Besides setting the titles, hides the top and right grids, turns off master mode and
	 * automatic intensity adjustment, and installs the yellow selection rectangle.
	 */
	public AbstractProfileMassSpectrumUITideMS(Composite parent, int style, IAxisTitles axisTitles){
		super(parent, style);
		this.getXAxisBottom().getTitle().setText(axisTitles.getXAxisBottomTitle());
		this.getXAxisTop().getTitle().setText(axisTitles.getXAxisTopTitle());		
		this.setMaster(false);
		this.getXAxisTop().getGrid().setStyle(LineStyle.NONE);
		this.getYAxisRight().getGrid().setStyle(LineStyle.NONE);
		
		this.selection = new SelectionRectangleTideMS();
		this.setAutoAdjustIntensity(false);
	}
	
	public abstract ISeries getViewSeries();
	
	public void mouseDoubleClick(MouseEvent e) {
		adjustRange(); //Restore to fit initial series size
	}

	@Override
	public void mouseDown(MouseEvent e) {

		if(e.button == 1) {
			xStart = e.x;
			Rectangle rect = getClientArea();
			// The rectangle starts at the top of the client area, and mouseMove ends it at the
			// bottom, so it always spans the full height.
			selection.setStartPoint(e.x, rect.y);
			clickedTimeInMilliseconds = System.currentTimeMillis();
		}
	}
	
	@Override
	public void mouseMove(MouseEvent e) {

		// Once mouseUp has disposed the rectangle, movement no longer redraws anything.
		if(!selection.isDisposed()) {
			Rectangle rect = getClientArea();
			selection.setEndPoint(e.x, rect.y + rect.height);
			redraw();
		}
	}
	
	@Override
	public void mouseUp(MouseEvent e) {

		if(e.button == 1 && System.currentTimeMillis() - clickedTimeInMilliseconds > 100) {
			Composite plotArea = getPlotArea();
			// For example, a 900 px wide plot area gives 30 px, so a drag of +45 px zooms, -45 px
			// restores the x range, and +20 px does nothing.
			int minSelectedWidth = plotArea.getBounds().width / 30;
			int deltaWidth = e.x - xStart;
			if(deltaWidth >= minSelectedWidth) { // zoom
				for(IAxis axis : getAxisSet().getAxes()) {
					Point range = null;
					// The axes that run along the screen's horizontal direction take the
					// rectangle's horizontal pixel range: X axes in horizontal orientation, Y axes
					// in vertical orientation; every other axis takes the vertical range.
					if((getOrientation() == SWT.HORIZONTAL && axis.getDirection() == IAxis.Direction.X) || (getOrientation() == SWT.VERTICAL && axis.getDirection() == IAxis.Direction.Y)) {
						range = selection.getHorizontalRange();
					} else {
						range = selection.getVerticalRange();
					}
					// A zero-width range is skipped, because it would give the axis equal lower
					// and upper bounds.
					if(range != null && range.x != range.y) {
						setRange(range, axis);
					}
				}
			} else if(deltaWidth <= -minSelectedWidth) { // undo zoom
				adjustXRange();
			}
		}
		// Runs on every release, including short clicks and short drags, so no stale rectangle
		// remains on screen.
		selection.dispose(); //disable the selection rectangle
		redraw();
	}
	
	private void setRange(Point range, IAxis axis) {

		if(range == null) {
			return;
		}
		// Converts the pixel bounds to data values, so the new range matches what was under the
		// rectangle.
		double min = axis.getDataCoordinate(range.x);
		double max = axis.getDataCoordinate(range.y);
		axis.setRange(new Range(min, max));
	}
	
	@Override
	public void setViewSeries(){
		IChromatogramSelectionMSD chromatogramSelection = getChromatogramSelection();
		IScanMSD massSpectrum = chromatogramSelection.getSelectedScan();
		if(massSpectrum != null) {
			ISeries series = getViewSeries();
			addSeries(series);
			// Creates the chart series under the same id as the series just added, copying its x
			// and y arrays.
			ILineSeries lineSeries = (ILineSeries)getSeriesSet().createSeries(SeriesType.LINE, series.getId());
			lineSeries.setXSeries(series.getXSeries());
			lineSeries.setYSeries(series.getYSeries());
			lineSeries.enableArea(true);
			lineSeries.setSymbolType(PlotSymbolType.NONE);
			lineSeries.setLineColor(Colors.RED);
		}
	}
	
	public void mouseScrolled(MouseEvent e) {

		for(IAxis axis : getAxisSet().getYAxes()) {
			Range range = axis.getRange();
			// Only the upper bound changes: scrolling up cuts 1000 to 900 and so enlarges peaks,
			// and scrolling down raises 1000 to 1100; the lower bound stays fixed.
			if(e.count > 0) { // up
				axis.setRange(new Range(range.lower, range.upper *0.9));
			} else { // down
				axis.setRange(new Range(range.lower, range.upper * 1.1));
			}
		}
		redraw();
	}
	
	
	public void keyPressed(KeyEvent e) {

		if(e.keyCode == SWT.ARROW_DOWN) {
			// Tests for Ctrl alone; with Ctrl plus another modifier, the y axes are scrolled
			// instead of zoomed.
			if(e.stateMask != SWT.CTRL) {
				for(IAxis axis : getAxisSet().getYAxes()) {
					axis.scrollUp();
				}
			} else {
				getAxisSet().zoomOut();
			}
			redraw();
		} else if(e.keyCode == SWT.ARROW_UP) {
			if(e.stateMask != SWT.CTRL) {
				for(IAxis axis : getAxisSet().getYAxes()) {
					axis.scrollDown();
				}
			} else {
				getAxisSet().zoomIn();
			}
			redraw();
		} else if(e.keyCode == SWT.ARROW_LEFT) {
			for(IAxis axis : getAxisSet().getXAxes()) {
				axis.scrollDown();
			}
			redraw();
		} else if(e.keyCode == SWT.ARROW_RIGHT) {
			for(IAxis axis : getAxisSet().getXAxes()) {
				axis.scrollUp();
			}
			redraw();
		}
	}
}
