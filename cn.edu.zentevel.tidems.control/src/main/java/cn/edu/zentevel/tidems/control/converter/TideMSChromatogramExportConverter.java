/*
 * Export converter for MSD chromatograms that writes nothing. convert ignores the file, the
 * chromatogram and the monitor. It returns a new processing info carrying a single error message,
 * so any export to this format comes back as a failed result rather than a file.
 */
package cn.edu.zentevel.tidems.control.converter;

import java.io.File;

import org.eclipse.chemclipse.converter.chromatogram.IChromatogramExportConverter;
import org.eclipse.chemclipse.converter.processing.chromatogram.ChromatogramExportConverterProcessingInfo;
import org.eclipse.chemclipse.converter.processing.chromatogram.IChromatogramExportConverterProcessingInfo;
import org.eclipse.chemclipse.msd.converter.chromatogram.AbstractChromatogramMSDExportConverter;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.core.runtime.IProgressMonitor;

public class TideMSChromatogramExportConverter extends AbstractChromatogramMSDExportConverter implements IChromatogramExportConverter {

	@Override
	public IChromatogramExportConverterProcessingInfo convert(File file, IChromatogramMSD chromatogram, IProgressMonitor monitor) {

		IChromatogramExportConverterProcessingInfo processingInfo = new ChromatogramExportConverterProcessingInfo();
		// No exception is thrown, so callers must check the returned info for error messages to
		// notice the failure.
		processingInfo.addErrorMessage("Export Converter", "This converter does not support to export the chromatogram.");
		return processingInfo;
	}
}
