/*
 * Shows one labelled profile mass spectrum widget in an Eclipse e4 part and keeps it in step with
 * the current chromatogram selection. The container composite is injected, and the widget is built
 * in it once injection is done. On focus, the view takes the selection held by its base class and
 * passes it to update. Update forwards it to the widget only when doUpdate accepts it. Event
 * subscriptions are released before the part is disposed.
 */
package cn.edu.zentevel.tidems.control.ui.views;

import cn.edu.zentevel.tidems.control.ui.views.components.ProfileMassSpectrumUIWithLabelMZ;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.chemclipse.ux.extension.msd.ui.views.AbstractChromatogramSelectionMSDView;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ProfileMassSpectrumViewMZ extends AbstractChromatogramSelectionMSDView{
	
	@Inject
	protected Composite parent;
	/**
	 * Assigned only in createControl, so a subclass chooses the widget type by overriding that
	 * method.
	 */
	protected ProfileMassSpectrumUIWithLabelMZ profileMassSpectrumUIWithLabel;

	@Inject
	public ProfileMassSpectrumViewMZ(EPartService partService, MPart part, IEventBroker eventBroker) {
		super(part, partService, eventBroker);
	}

	@PostConstruct
	public void createControl() {

		profileMassSpectrumUIWithLabel = new ProfileMassSpectrumUIWithLabelMZ(parent, SWT.NONE);
	}

	@PreDestroy
	private void preDestroy() {

		unsubscribe();
	}

	@Focus
	public void setFocus() {

		// The widget must already exist here, so focus is only valid after createControl has run.
		profileMassSpectrumUIWithLabel.setFocus();
		IChromatogramSelectionMSD chromatogramSelection = getChromatogramSelection();
		// Focusing never forces a reload; the false flag lets the widget skip work when the
		// selection has not changed.
		update(chromatogramSelection, false);
	}

	public void update(IChromatogramSelectionMSD chromatogramSelection, boolean forceReload) {

		if(doUpdate(chromatogramSelection)) {
			/*
			 * Update the mass spectrum UI.
			 */
			profileMassSpectrumUIWithLabel.update(chromatogramSelection, forceReload);
		}
	}
}
