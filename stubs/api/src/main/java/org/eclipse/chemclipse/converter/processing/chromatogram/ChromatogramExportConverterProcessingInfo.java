/* Stand-in for ChemClipse's ChromatogramExportConverterProcessingInfo: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.processing.chromatogram;

import org.eclipse.chemclipse.processing.core.ProcessingInfo;

public class ChromatogramExportConverterProcessingInfo extends ProcessingInfo implements IChromatogramExportConverterProcessingInfo {
}
