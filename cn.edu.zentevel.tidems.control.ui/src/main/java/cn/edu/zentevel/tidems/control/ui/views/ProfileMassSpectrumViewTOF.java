/*
 * Works like the m/z view, except that its post-construct step builds the TOF variant of the
 * labelled widget. Focus, update and unsubscribing are inherited unchanged.
 */
package cn.edu.zentevel.tidems.control.ui.views;

import cn.edu.zentevel.tidems.control.ui.views.components.ProfileMassSpectrumUIWithLabelTOF;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;

public class ProfileMassSpectrumViewTOF extends ProfileMassSpectrumViewMZ{
	
	@Inject
	public ProfileMassSpectrumViewTOF(EPartService partService, MPart part, IEventBroker eventBroker) {
		super(partService, part, eventBroker);
	}

	/**
	 * Overrides widget creation so the inherited field holds the TOF widget that every inherited
	 * method then drives.
	 */
	@Override
	@PostConstruct
	public void createControl() {

		profileMassSpectrumUIWithLabel = new ProfileMassSpectrumUIWithLabelTOF(parent, SWT.NONE);
	}
}
