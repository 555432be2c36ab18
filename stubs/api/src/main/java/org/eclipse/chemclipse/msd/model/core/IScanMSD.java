/* Stand-in for ChemClipse's IScanMSD: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

import java.util.List;

import org.eclipse.chemclipse.model.core.IScan;

public interface IScanMSD extends IScan {

	List<IIon> getIons();

	int getNumberOfIons();

	void addIon(IIon ion);

	void addIon(boolean addIntensities, IIon ion);

	void clearIons();
}
