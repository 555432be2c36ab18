/* Stand-in for ChemClipse's ChromatogramMSDImportConverterProcessingInfo: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.converter.processing.chromatogram;

import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.processing.core.ProcessingInfo;

public class ChromatogramMSDImportConverterProcessingInfo extends ProcessingInfo implements IChromatogramMSDImportConverterProcessingInfo {

	private IChromatogramMSD chromatogram;

	@Override
	public IChromatogramMSD getChromatogram() {

		return chromatogram;
	}

	@Override
	public void setChromatogram(IChromatogramMSD chromatogram) {

		this.chromatogram = chromatogram;
	}
}
