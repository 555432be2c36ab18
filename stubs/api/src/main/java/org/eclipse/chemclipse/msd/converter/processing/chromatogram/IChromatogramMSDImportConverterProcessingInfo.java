/* Stand-in for ChemClipse's IChromatogramMSDImportConverterProcessingInfo: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.converter.processing.chromatogram;

import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;

public interface IChromatogramMSDImportConverterProcessingInfo extends IProcessingInfo {

	/** The chromatogram read, null when there was none. */
	IChromatogramMSD getChromatogram();

	void setChromatogram(IChromatogramMSD chromatogram);
}
