/* Stand-in for ChemClipse's AbstractVendorMassSpectrum: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.chemclipse.model.core.IChromatogram;

/**
 * A scan that keeps its ions; the total signal is the sum of their abundances.
 */
public abstract class AbstractVendorMassSpectrum implements IVendorMassSpectrum {

	private final List<IIon> ions = new ArrayList<>();
	private int scanNumber;
	private int retentionTime;
	private IChromatogram parentChromatogram;

	@Override
	public int getScanNumber() {

		return scanNumber;
	}

	@Override
	public void setScanNumber(int scanNumber) {

		this.scanNumber = scanNumber;
	}

	@Override
	public IChromatogram getParentChromatogram() {

		return parentChromatogram;
	}

	@Override
	public void setParentChromatogram(IChromatogram parentChromatogram) {

		this.parentChromatogram = parentChromatogram;
	}

	@Override
	public int getRetentionTime() {

		return retentionTime;
	}

	@Override
	public void setRetentionTime(int retentionTime) {

		this.retentionTime = retentionTime;
	}

	@Override
	public float getTotalSignal() {

		float totalSignal = 0;
		for(IIon ion : getIons()) {
			totalSignal += ion.getAbundance();
		}
		return totalSignal;
	}

	@Override
	public List<IIon> getIons() {

		return ions;
	}

	@Override
	public int getNumberOfIons() {

		return getIons().size();
	}

	@Override
	public void addIon(IIon ion) {

		addIon(false, ion);
	}

	@Override
	public void addIon(boolean addIntensities, IIon ion) {

		// addIntensities is ignored, so a repeated m/z becomes a second ion; ChemClipse adds its
		// abundance to the existing ion when the flag is true.
		ions.add(ion);
	}

	@Override
	public void clearIons() {

		ions.clear();
	}
}
