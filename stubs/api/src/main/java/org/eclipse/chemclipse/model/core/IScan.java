/* Stand-in for ChemClipse's IScan: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.model.core;

public interface IScan {

	int getScanNumber();

	void setScanNumber(int scanNumber);

	IChromatogram getParentChromatogram();

	void setParentChromatogram(IChromatogram parentChromatogram);

	/** Retention time in milliseconds. */
	int getRetentionTime();

	void setRetentionTime(int retentionTime);

	float getTotalSignal();
}
