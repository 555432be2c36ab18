package cn.edu.zentevel.tidems.control.model;

import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;

/**
 * The Interface ITideMSChromatogram implement the IChromatogramMSD interface.
 */
public interface ITideMSChromatogram extends IChromatogramMSD {

    /**
     * @return the mzCalibrationFactors
     */
    public double[] getMzCalibrationFactors();

    /**
     * @param mzCalibrationFactors the mzCalibrationFactors to set
     */
    public void setMzCalibrationFactors(double[] mzCalibrationFactors);

}
