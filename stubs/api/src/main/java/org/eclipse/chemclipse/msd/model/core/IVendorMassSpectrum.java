/* Stand-in for ChemClipse's IVendorMassSpectrum: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

public interface IVendorMassSpectrum extends IScanMSD {
}
