/*
 * Is a dialog that calibrates m/z from three TOF/m/z reference pairs entered by the user. On
 * Calibrate it fits a quadratic m/z = a + b*TOF + c*TOF*TOF through the pairs and stores the
 * coefficients in the preferences. If a chromatogram selection was set beforehand, it also writes
 * the coefficients as an attribute in the chromatogram's HDF5 file, flags the TideMS proxy scans
 * and updates the selection. The selection must therefore be set before the dialog opens for the
 * file to change.
 */
package cn.edu.zentevel.tidems.control.ui.views.components;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Writer;

import cn.edu.zentevel.tidems.control.model.TideMSScanProxy;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;
import cn.edu.zentevel.tidems.control.support.TideMSUtil;

import java.io.File;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.model.core.IChromatogram;
import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MzCalibrationDialog extends Dialog{
	
	private static final Logger logger = Logger.getLogger(MzCalibrationDialog.class);
	
	private IChromatogramSelectionMSD chromatogramSelection;
	
	/**
	 * Rows are filled by createDialogArea; index i pairs txtTof[i] with txtMz[i].
	 */
	private final Text[] txtTof = new Text[3];
	private final Text[] txtMz = new Text[3];
	
	
	public MzCalibrationDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {

		// Only the Calibrate button validates and applies; every other button closes without
		// changing anything.
		if(buttonId == IDialogConstants.OK_ID) {
			/*
			 * Apply
			 */
			if(checkInput()) {
				int size = 3;
				double[] tof = new double[size];
				double[] mz = new double[size];
				
				for(int i = 0;i < size;i++){
					tof[i] = Double.parseDouble(txtTof[i].getText().trim());
					mz[i] = Double.parseDouble(txtMz[i].getText().trim());
				}
				// Three points and degree 2 give as many points as coefficients, so the fit is
				// determined exactly by the entered rows.
				double[] factors = TideMSUtil.polynomialFit(tof, mz, 2);

				updateMZCalibrationFactor(factors);
				
				close();
			}
		} else {
			close();
		}
	}
	
	/**
	 * Checks row by row, TOF before m/z, and stops at the first unparsable field, warning once and
	 * focusing that field; surrounding spaces are allowed, but an empty field fails.
	 */
	private boolean checkInput(){
		for(int i = 0;i < 3;i++){
			try {
				Double.parseDouble(txtTof[i].getText().trim());
			} catch(Exception e) {
				MessageDialog.openWarning(getShell(), "Warning", "Input must be a number");
				txtTof[i].setFocus();
				return false;
			}
			try {
				Double.parseDouble(txtMz[i].getText().trim());
			} catch(Exception e) {
				MessageDialog.openWarning(getShell(), "Warning", "Input must be a number");
				txtMz[i].setFocus();
				return false;
			}
		}	
		return true;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.OK_ID, "Calibrate", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		getShell().setText("Calibrate m/z");
		Composite pane = new Composite(parent, SWT.NONE);
		// Uses three columns (row number, TOF, m/z); the two description labels span all three.
		pane.setLayout(new GridLayout(3, false));
		
		GridData gdSpan3 = new GridData(SWT.FILL, SWT.TOP, true, false);
		gdSpan3.horizontalSpan = 3;
		Label lblDesc = new Label(pane, SWT.NONE);
		lblDesc.setText("m/z = a + b*TOF + c*TOF*TOF");
		lblDesc.setLayoutData(gdSpan3);	
		Label lblDesc2 = new Label(pane, SWT.NONE);
		lblDesc2.setText("(TOF unit: nanosecond)");
		lblDesc2.setLayoutData(gdSpan3);
		
		Label lblHead = new Label(pane, SWT.NONE);
		lblHead.setText("No.");
		Label lblTof = new Label(pane, SWT.NONE);
		lblTof.setText("TOF(ns)");
		lblTof.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
		Label lblMz = new Label(pane, SWT.NONE);
		lblMz.setText("m/z");
		lblMz.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
		
		Label lblLine1 = new Label(pane, SWT.NONE);
		lblLine1.setText("1.");
		txtTof[0] = new Text(pane, SWT.BORDER);
		txtMz[0] = new Text(pane, SWT.BORDER);
		
		Label lblLine2 = new Label(pane, SWT.NONE);
		lblLine2.setText("2.");
		txtTof[1] = new Text(pane, SWT.BORDER);
		txtMz[1] = new Text(pane, SWT.BORDER);
		
		Label lblLine3 = new Label(pane, SWT.NONE);
		lblLine3.setText("3.");
		txtTof[2] = new Text(pane, SWT.BORDER);
		txtMz[2] = new Text(pane, SWT.BORDER);
		
		return pane;
	}
	
	public IChromatogramSelectionMSD getChromatogramSelection() {
	
		return chromatogramSelection;
	}
	
	@Override
	protected Point getInitialSize() {

		return new Point(300, 250);
	}
	
	public void setChromatogramSelection(IChromatogramSelectionMSD chromatogramSelection) {
	
		this.chromatogramSelection = chromatogramSelection;
	}
	
	/**
	 * The preference is written first and stays set even if writing the file fails; that failure
	 * is logged and shown in an error box.
	 */
	private void updateMZCalibrationFactor(double[] factors) {

		PreferenceSupplier.setMZCalibrationFactor(factors);
		if(chromatogramSelection != null) {			
			try{
				File file = chromatogramSelection.getChromatogram().getFile();
				// try-with-resources closes the writer even when setting the attribute throws.
				try (IHDF5Writer updator = HDF5Factory.open(file)) {
					updator.float64().setArrayAttr("OVERVIEW/ACQUISITION_INFO", "mz_calibration_factors", factors);
				}
				
				IChromatogram chrom = chromatogramSelection.getChromatogram();
				for(IScan scan:chrom.getScans()){
					// Only TideMSScanProxy scans are flagged; other scan types are left untouched
					// before the selection is updated with forced reload.
					if(scan instanceof TideMSScanProxy){
						((TideMSScanProxy)scan).setProxy(true);
					}
				}
				chromatogramSelection.update(true);
			}catch(Exception e) {				
				logger.warn(e);
				MessageDialog.openError(getShell(), "Calibrate m/z", "The calibration could not be written to " + chromatogramSelection.getChromatogram().getFile() + ":\n" + e);
			}
		}
	}
	
}
