/*
 * Base class for command handlers that move the selected scan in the active chromatogram view.
 * execute takes the active part, checks that it is a chromatogram selection view with a non-null
 * selection, asks the subclass's getScan for the target scan and sets that scan as selected with
 * the flag true.
 */
package cn.edu.zentevel.tidems.control.ui.handlers;

import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.chemclipse.ux.extension.msd.ui.views.AbstractChromatogramSelectionMSDView;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public abstract class AbstractMoveScanHandler {

	@Execute
	public void execute(Shell shell, EPartService partService) {

		Object object = partService.getActivePart().getObject();
		if (object instanceof AbstractChromatogramSelectionMSDView) {
			AbstractChromatogramSelectionMSDView chromatogramSelectionMSDView = (AbstractChromatogramSelectionMSDView)object;
			IChromatogramSelectionMSD cMSDSelection = chromatogramSelectionMSDView.getChromatogramSelection();
			if (cMSDSelection != null) {
				cMSDSelection.setSelectedScan(getScan(cMSDSelection), true);
			}
		}
	}

	/**
	 * Called only with a non-null selection; the returned scan is passed directly to
	 * setSelectedScan.
	 */
	public abstract IScan getScan(IChromatogramSelectionMSD cMSDSelection);

}
