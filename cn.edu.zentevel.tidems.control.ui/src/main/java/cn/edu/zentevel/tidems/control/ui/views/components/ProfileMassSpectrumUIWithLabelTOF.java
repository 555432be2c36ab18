/*
 * Is the labelled TOF widget: it keeps the labelled m/z layout but supplies the TOF chart through
 * the factory method.
 */
package cn.edu.zentevel.tidems.control.ui.views.components;

import org.eclipse.swt.widgets.Composite;

public class ProfileMassSpectrumUIWithLabelTOF extends ProfileMassSpectrumUIWithLabelMZ{

	public ProfileMassSpectrumUIWithLabelTOF(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public AbstractProfileMassSpectrumUITideMS createProfileMassSpectrumUI(Composite composite, int style){
		return new ProfileMassSpectrumUITOF(composite, style);
	}
}
