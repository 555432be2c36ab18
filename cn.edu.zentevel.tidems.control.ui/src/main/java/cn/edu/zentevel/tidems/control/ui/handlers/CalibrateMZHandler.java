/*
 * Opens the m/z calibration dialog for the chromatogram selection of the active TOF profile mass
 * spectrum view. It does nothing if another part is active or that view has no selection.
 */
package cn.edu.zentevel.tidems.control.ui.handlers;

import cn.edu.zentevel.tidems.control.ui.views.ProfileMassSpectrumViewTOF;
import cn.edu.zentevel.tidems.control.ui.views.components.MzCalibrationDialog;

import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

public class CalibrateMZHandler {

	@Execute
	public void execute(Shell shell, EPartService partService) {

		Object object = partService.getActivePart().getObject();
		if (object instanceof ProfileMassSpectrumViewTOF) {
			ProfileMassSpectrumViewTOF massSpectrumView = (ProfileMassSpectrumViewTOF)object;
			IChromatogramSelectionMSD cMSDSelection = massSpectrumView.getChromatogramSelection();
			if (cMSDSelection != null) {
				// The dialog is parented on the injected shell and given the selection before it
				// opens, so it has the data when it is shown.
				MzCalibrationDialog dialog = new MzCalibrationDialog(shell);
				dialog.setChromatogramSelection(cMSDSelection);
				dialog.open();
			}
		}
	}
}
