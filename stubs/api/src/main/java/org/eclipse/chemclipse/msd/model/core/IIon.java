/* Stand-in for ChemClipse's IIon: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

public interface IIon {

	/** The m/z value. */
	double getIon();

	float getAbundance();
}
