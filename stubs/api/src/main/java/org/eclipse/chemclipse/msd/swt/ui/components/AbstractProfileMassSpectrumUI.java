/* Stand-in for ChemClipse's AbstractProfileMassSpectrumUI: a swtchart Chart showing the selected scan's series. */
package org.eclipse.chemclipse.msd.swt.ui.components;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.chemclipse.swt.ui.series.ISeries;
import org.eclipse.chemclipse.swt.ui.support.IAxisTitles;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Composite;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.IAxis.Position;
import org.swtchart.Range;
import org.swtchart.ext.internal.SelectionRectangle;

public abstract class AbstractProfileMassSpectrumUI extends Chart implements MouseListener, MouseMoveListener, MouseWheelListener, KeyListener {

	protected SelectionRectangle selection = new SelectionRectangle();
	private final List<ISeries> shownSeries = new ArrayList<>();
	private IChromatogramSelectionMSD chromatogramSelection;
	/* A master chart would hand its ranges to linked charts; this stand-in links none. */
	private boolean master = true;
	private boolean autoAdjustIntensity = true;

	public AbstractProfileMassSpectrumUI(Composite parent, int style) {
		super(parent, style);
		getTitle().setVisible(false);
		getLegend().setVisible(false);
		getAxisSet().getXAxis(getAxisSet().createXAxis()).setPosition(Position.Secondary);
		getAxisSet().getYAxis(getAxisSet().createYAxis()).setPosition(Position.Secondary);
		IAxisTitles titles = new MassSpectrumAxisTitles();
		getXAxisBottom().getTitle().setText(titles.getXAxisBottomTitle());
		getXAxisTop().getTitle().setText(titles.getXAxisTopTitle());
		getYAxisLeft().getTitle().setText(titles.getYAxisLeftTitle());
		getYAxisRight().getTitle().setText(titles.getYAxisRightTitle());
		Composite plotArea = getPlotArea();
		plotArea.addMouseListener(this);
		plotArea.addMouseMoveListener(this);
		plotArea.addMouseWheelListener(this);
		plotArea.addKeyListener(this);
		plotArea.addPaintListener(e -> selection.draw(e.gc));
		plotArea.addListener(SWT.MouseDown, e -> plotArea.setFocus());
	}

	public IAxis getXAxisBottom() {
		return getAxisSet().getXAxis(0);
	}

	public IAxis getXAxisTop() {
		return getAxisSet().getXAxis(1);
	}

	public IAxis getYAxisLeft() {
		return getAxisSet().getYAxis(0);
	}

	public IAxis getYAxisRight() {
		return getAxisSet().getYAxis(1);
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	/** When false, the intensity range is kept from scan to scan (e.g. a zoom) and adjusted only on a forced reload. */
	public void setAutoAdjustIntensity(boolean autoAdjustIntensity) {
		this.autoAdjustIntensity = autoAdjustIntensity;
	}

	public IChromatogramSelectionMSD getChromatogramSelection() {
		return chromatogramSelection;
	}

	/** Records a series drawn for the selection; update removes it again. */
	public void addSeries(ISeries series) {
		shownSeries.add(series);
	}

	/** Draws the series of the selection's scan (the subclass creates them on the chart). */
	public abstract void setViewSeries();

	public void update(IChromatogramSelectionMSD chromatogramSelection, boolean forceReload) {
		if(isDisposed()) {
			return;
		}
		boolean first = shownSeries.isEmpty();
		this.chromatogramSelection = chromatogramSelection;
		for(ISeries series : shownSeries) {
			if(getSeriesSet().getSeries(series.getId()) != null) {
				getSeriesSet().deleteSeries(series.getId());
			}
		}
		shownSeries.clear();
		if(chromatogramSelection != null) {
			setViewSeries();
		}
		adjustXRange();
		if(autoAdjustIntensity || forceReload || first) {
			getYAxisLeft().adjustRange();
		}
		adjustSecondaryAxes();
		redraw();
	}

	public void adjustRange() {
		getXAxisBottom().adjustRange();
		getYAxisLeft().adjustRange();
		adjustSecondaryAxes();
		redraw();
	}

	public void adjustXRange() {
		getXAxisBottom().adjustRange();
		adjustSecondaryAxes();
		redraw();
	}

	/** Top axis as the bottom one; right axis in percent of the highest abundance shown. */
	private void adjustSecondaryAxes() {
		getXAxisTop().setRange(new Range(getXAxisBottom().getRange()));
		double max = 0;
		for(ISeries series : shownSeries) {
			for(double y : series.getYSeries()) {
				max = Math.max(max, y);
			}
		}
		Range left = getYAxisLeft().getRange();
		if(max > 0) {
			getYAxisRight().setRange(new Range(left.lower * 100 / max, left.upper * 100 / max));
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		adjustRange();
	}

	/**
	 * The mouse and key handlers are empty in this stub, so a drag draws no selection rectangle
	 * and the wheel and keys neither zoom nor scroll; only a double click acts, resetting the
	 * ranges.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	@Override
	public void mouseMove(MouseEvent e) {
	}

	@Override
	public void mouseScrolled(MouseEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
