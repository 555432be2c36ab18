/* Stand-in for ChemClipse's ChromatogramEditorSupport: opens the chromatogram editor as a new part. */
package org.eclipse.chemclipse.ux.extension.msd.ui.support;

import org.eclipse.chemclipse.model.core.IChromatogram;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;

public class ChromatogramEditorSupport {

	/** The transient data key under which the editor part carries its chromatogram. */
	public static final String CHROMATOGRAM = "chromatogram";
	public static final String EDITOR_URI = "bundleclass://org.eclipse.chemclipse.ux.extension.msd.ui/" + ChromatogramEditorMSD.class.getName();

	/** The workbench shows the part: it makes the editor class named in the contribution URI. */
	public void openEditor(IChromatogram chromatogram, EModelService modelService, MApplication application, EPartService partService) {
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setLabel(chromatogram.getName());
		part.setCloseable(true);
		part.getTransientData().put(CHROMATOGRAM, chromatogram);
		part.setContributionURI(EDITOR_URI);
		partService.showPart(part, PartState.ACTIVATE);
	}
}
