/* Stand-in for ChemClipse's IVendorMassSpectrumProxy: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

/**
 * A mass spectrum that knows its total signal and number of ions before its ions are loaded.
 */
public interface IVendorMassSpectrumProxy extends IVendorMassSpectrum {

	void setTotalSignal(float totalSignal);

	void setNumberOfIons(int numberOfIons);
}
