/*
 * Opens a chromatogram editor when an event is published on the open-editor topic of the active
 * acquisition. The injected application, model service and part service are passed to
 * ChromatogramEditorSupport, which opens the editor for the event's chromatogram.
 */
package cn.edu.zentevel.tidems.control.ui.handlers;

import cn.edu.zentevel.tidems.control.model.ActiveAcquisition;

import javax.inject.Inject;

import org.eclipse.chemclipse.model.core.IChromatogram;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.chemclipse.ux.extension.msd.ui.support.ChromatogramEditorSupport;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

@SuppressWarnings("restriction")
public class OpenChromatogramEditor {

	@Inject
	private MApplication application;
	@Inject
	private EModelService modelService;
	@Inject
	private EPartService partService;

	@Inject
	@Optional
	private void openChromatogramEditor(@UIEventTopic(ActiveAcquisition.TOPIC_OPEN_EDITOR) IChromatogramSelectionMSD selectionMSD) {

		IChromatogram chromatogram = selectionMSD.getChromatogram();
		ChromatogramEditorSupport chromatogramEditorSupport = new ChromatogramEditorSupport();
		chromatogramEditorSupport.openEditor(chromatogram, modelService, application, partService);
	}
}
