/* Stand-in for ChemClipse's IChromatogramSelectionMSD: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core.selection;

import org.eclipse.chemclipse.model.core.IChromatogram;
import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;

public interface IChromatogramSelectionMSD {

	IChromatogram getChromatogram();

	IChromatogramMSD getChromatogramMSD();

	IScanMSD getSelectedScan();

	/** Selects the scan (null leaves the selection as it is); with update, the listeners are told. */
	void setSelectedScan(IScan scan, boolean update);

	void setStopRetentionTime(int stopRetentionTime);

	/** Tells the listeners that the selection changed. */
	void update(boolean forceReload);

	/** Tells the listeners that the selection changed. */
	void fireUpdateChange(boolean forceReload);
}
