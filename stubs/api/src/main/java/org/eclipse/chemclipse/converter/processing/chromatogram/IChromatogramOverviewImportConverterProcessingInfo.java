/* Stand-in for ChemClipse's IChromatogramOverviewImportConverterProcessingInfo: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.processing.chromatogram;

import org.eclipse.chemclipse.model.core.IChromatogramOverview;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;

public interface IChromatogramOverviewImportConverterProcessingInfo extends IProcessingInfo {

	/** The overview read, null when there was none. */
	IChromatogramOverview getChromatogramOverview();

	void setChromatogramOverview(IChromatogramOverview chromatogramOverview);
}
