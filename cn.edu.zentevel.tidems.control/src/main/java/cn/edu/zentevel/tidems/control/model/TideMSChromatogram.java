/*
 * Mass-spectrometric chromatogram that also carries m/z calibration factors, and whose name comes
 * from extractNameFromFile with "TideMS".
 */
package cn.edu.zentevel.tidems.control.model;

import org.eclipse.chemclipse.msd.model.core.AbstractChromatogramMSD;

/**
 * The Class TideMSChromatogram.
 */
public class TideMSChromatogram extends AbstractChromatogramMSD implements ITideMSChromatogram {

    /**
     * This is null until set, and the getter returns this same array, not a copy.
     */
    private double[] mzCalibrationFactors;

    @Override
    public double[] getMzCalibrationFactors() {
        return mzCalibrationFactors;
    }

    @Override
    public String getName() {
        return extractNameFromFile("TideMS");
    }

    @Override
    public void setMzCalibrationFactors(double[] mzCalibrationFactors) {
        this.mzCalibrationFactors = mzCalibrationFactors;
    }

}
