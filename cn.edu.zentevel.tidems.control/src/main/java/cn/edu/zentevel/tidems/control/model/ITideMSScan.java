package cn.edu.zentevel.tidems.control.model;

import org.eclipse.chemclipse.msd.model.core.IVendorMassSpectrum;

/**
 * The Interface ITideMSScan.
 */
public interface ITideMSScan extends IVendorMassSpectrum {

    /** The Constant MAX_IONS. */
    public static final int MAX_IONS = 1000000;

    /** The Constant MIN_RETENTION_TIME. */
    public static final int MIN_RETENTION_TIME = 0;

    /** The Constant MAX_RETENTION_TIME. */
    public static final int MAX_RETENTION_TIME = Integer.MAX_VALUE;

}
