/* Stand-in for ChemClipse's ChromatogramSelectionMSD: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core.selection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.eclipse.chemclipse.model.core.IChromatogram;
import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.model.exceptions.ChromatogramIsNullException;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;

/**
 * A chromatogram with its selected scan (the first one at the start). Its changes reach the listeners
 * (the views) registered with addUpdateListener, where ChemClipse uses the event broker.
 */
public class ChromatogramSelectionMSD implements IChromatogramSelectionMSD {

	private static final List<BiConsumer<IChromatogramSelectionMSD, Boolean>> LISTENERS = new CopyOnWriteArrayList<>();
	private final IChromatogramMSD chromatogram;
	private volatile IScanMSD selectedScan;
	/**
	 * The stop retention time is only stored in this stub and nothing reads it back, unlike
	 * ChemClipse's chromatogram selection, which offers a getter and uses it to bound the selected
	 * range.
	 */
	private int stopRetentionTime;

	public ChromatogramSelectionMSD(IChromatogramMSD chromatogram) throws ChromatogramIsNullException {
		if(chromatogram == null) {
			throw new ChromatogramIsNullException("The chromatogram must not be null.");
		}
		this.chromatogram = chromatogram;
		this.selectedScan = (IScanMSD)chromatogram.getScan(1);
	}

	public static void addUpdateListener(BiConsumer<IChromatogramSelectionMSD, Boolean> listener) {

		LISTENERS.add(listener);
	}

	public static void removeUpdateListener(BiConsumer<IChromatogramSelectionMSD, Boolean> listener) {

		LISTENERS.remove(listener);
	}

	@Override
	public IChromatogram getChromatogram() {

		return chromatogram;
	}

	@Override
	public IChromatogramMSD getChromatogramMSD() {

		return chromatogram;
	}

	@Override
	public IScanMSD getSelectedScan() {

		return selectedScan;
	}

	@Override
	public void setSelectedScan(IScan scan, boolean update) {

		if(scan == null) {
			return;
		}
		selectedScan = (IScanMSD)scan;
		if(update) {
			fireUpdateChange(true);
		}
	}

	@Override
	public void setStopRetentionTime(int stopRetentionTime) {

		this.stopRetentionTime = stopRetentionTime;
	}

	@Override
	public void update(boolean forceReload) {

		fireUpdateChange(forceReload);
	}

	@Override
	public void fireUpdateChange(boolean forceReload) {

		for(BiConsumer<IChromatogramSelectionMSD, Boolean> listener : LISTENERS) {
			listener.accept(this, forceReload);
		}
	}
}
