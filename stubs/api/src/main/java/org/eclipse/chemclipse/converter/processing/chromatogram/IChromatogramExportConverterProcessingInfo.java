/* Stand-in for ChemClipse's IChromatogramExportConverterProcessingInfo: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.processing.chromatogram;

import org.eclipse.chemclipse.processing.core.IProcessingInfo;

public interface IChromatogramExportConverterProcessingInfo extends IProcessingInfo {
}
