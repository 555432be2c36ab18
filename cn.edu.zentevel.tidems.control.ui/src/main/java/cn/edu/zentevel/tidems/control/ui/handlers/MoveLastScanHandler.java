/*
 * Moves the selection to the last scan of the chromatogram.
 */
package cn.edu.zentevel.tidems.control.ui.handlers;

import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;

public class MoveLastScanHandler extends AbstractMoveScanHandler {

	@Override
	public IScan getScan(IChromatogramSelectionMSD cMSDSelection) {

		// Because scan numbers start at 1, the scan count is also the number of the last scan.
		int index = cMSDSelection.getChromatogram().getNumberOfScans();
		return cMSDSelection.getChromatogram().getScan(index);
	}
}
