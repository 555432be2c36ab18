/* Stand-in for ChemClipse's IChromatogramExportConverter: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.chromatogram;

import java.io.File;

import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IChromatogramExportConverter {

	/** Writes the chromatogram to the file; errors are reported in the returned info. */
	IProcessingInfo convert(File file, IChromatogramMSD chromatogram, IProgressMonitor monitor);
}
