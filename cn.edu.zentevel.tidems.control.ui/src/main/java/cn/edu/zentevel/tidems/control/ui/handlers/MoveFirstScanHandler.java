/*
 * Moves the selection to the first scan of the chromatogram.
 */
package cn.edu.zentevel.tidems.control.ui.handlers;

import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;

public class MoveFirstScanHandler extends AbstractMoveScanHandler {

	@Override
	public IScan getScan(IChromatogramSelectionMSD cMSDSelection) {

		// Scan numbers start at 1, so 1 is the first scan.
		return cMSDSelection.getChromatogram().getScan(1);
	}
}
