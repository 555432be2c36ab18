/* Stand-in for ChemClipse's IChromatogramImportConverter: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.chromatogram;

import java.io.File;

import org.eclipse.chemclipse.converter.processing.chromatogram.IChromatogramOverviewImportConverterProcessingInfo;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IChromatogramImportConverter {

	/** Reads the chromatogram of the file; errors are reported in the returned info. */
	IProcessingInfo convert(File file, IProgressMonitor monitor);

	/** Reads the overview of the file; errors are reported in the returned info. */
	IChromatogramOverviewImportConverterProcessingInfo convertOverview(File file, IProgressMonitor monitor);
}
