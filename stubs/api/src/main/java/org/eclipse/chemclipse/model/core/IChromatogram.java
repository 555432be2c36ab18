/* Stand-in for ChemClipse's IChromatogram: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.model.core;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface IChromatogram extends IChromatogramOverview {

	File getFile();

	void setFile(File file);

	void setDate(Date date);

	/** The live list of scans, in the order they were added. */
	List<IScan> getScans();

	/** The scan with the given 1-based number, null outside 1..getNumberOfScans(). */
	IScan getScan(int scanNumber);

	/** Appends the scan; it gets the next scan number (1-based) and this chromatogram as parent. */
	void addScan(IScan scan);
}
