/*
 * Moves the selection one scan back and stays on the first scan at the start.
 */
package cn.edu.zentevel.tidems.control.ui.handlers;

import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;

public class MovePreviousScanHandler extends AbstractMoveScanHandler {

	@Override
	public IScan getScan(IChromatogramSelectionMSD cMSDSelection) {

		/* List index is zero-based, scan numbers start at 1. */
		int index = cMSDSelection.getChromatogram().getScans().indexOf(cMSDSelection.getSelectedScan());
		// The zero-based list index is already the previous scan's number: index 4 (scan 5)
		// selects scan 4. At the first scan (index 0), or if the scan is not found (-1), max
		// selects scan 1.
		return cMSDSelection.getChromatogram().getScan(Math.max(index, 1));
	}
}
