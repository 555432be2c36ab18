/* Stand-in for ChemClipse's ChromatogramOverviewImportConverterProcessingInfo: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.processing.chromatogram;

import org.eclipse.chemclipse.model.core.IChromatogramOverview;
import org.eclipse.chemclipse.processing.core.ProcessingInfo;

public class ChromatogramOverviewImportConverterProcessingInfo extends ProcessingInfo implements IChromatogramOverviewImportConverterProcessingInfo {

	private IChromatogramOverview chromatogramOverview;

	@Override
	public IChromatogramOverview getChromatogramOverview() {

		return chromatogramOverview;
	}

	@Override
	public void setChromatogramOverview(IChromatogramOverview chromatogramOverview) {

		this.chromatogramOverview = chromatogramOverview;
	}
}
