/*
 * Stacks a one-line status label above a profile mass spectrum chart in a single-column grid and
 * keeps the two in step. update rewrites the label from the selection's scan and then passes the
 * same selection and reload flag on to the chart. Focus always goes to the chart.
 */
package cn.edu.zentevel.tidems.control.ui.views.components;

import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A label telling which scan is shown, above the profile mass spectrum chart.
 */
public class ProfileMassSpectrumUIWithLabelMZ extends Composite {

	private final Label label;
	private final AbstractProfileMassSpectrumUITideMS profileMassSpectrumUI;

	public ProfileMassSpectrumUIWithLabelMZ(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		label = new Label(this, SWT.NONE);
		label.setText("No scan selected");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The chart comes from an overridable factory method, so a subclass can supply another
		// AbstractProfileMassSpectrumUITideMS. The method runs inside this constructor, before any
		// subclass fields are initialised.
		profileMassSpectrumUI = createProfileMassSpectrumUI(this, SWT.NONE);
		profileMassSpectrumUI.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public AbstractProfileMassSpectrumUITideMS createProfileMassSpectrumUI(Composite composite, int style) {
		return new ProfileMassSpectrumUIMZ(composite, style);
	}

	public void update(IChromatogramSelectionMSD chromatogramSelection, boolean forceReload) {
		// Returning on a disposed composite keeps the label and chart from being touched after
		// disposal, which SWT rejects with an exception.
		if(isDisposed()) {
			return;
		}
		IScanMSD scan = chromatogramSelection.getSelectedScan();
		if(scan == null) {
			label.setText("No scan selected");
		} else {
			// Dividing by 60000.0 turns a retention time in milliseconds into the minutes shown.
			// For example, 90000 prints as 1.500 min.
			label.setText(String.format("%s: scan %d of %d, retention time %.3f min", chromatogramSelection.getChromatogram().getName(), scan.getScanNumber(), chromatogramSelection.getChromatogram().getNumberOfScans(), scan.getRetentionTime() / 60000.0));
		}
		profileMassSpectrumUI.update(chromatogramSelection, forceReload);
	}

	@Override
	public boolean setFocus() {
		return profileMassSpectrumUI.setFocus();
	}
}
