package cn.edu.zentevel.tidems.control.model;

import org.eclipse.chemclipse.msd.model.core.AbstractVendorMassSpectrum;

/**
 * A TideMS scan that holds its ions.
 */
public class TideMSScan extends AbstractVendorMassSpectrum implements ITideMSScan {
}
