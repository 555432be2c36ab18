/* Stand-in for ChemClipse's AbstractChromatogramMSDImportConverter: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.converter.chromatogram;

import java.io.File;

import org.eclipse.chemclipse.converter.chromatogram.IChromatogramImportConverter;
import org.eclipse.chemclipse.converter.core.AbstractConverter;
import org.eclipse.chemclipse.msd.converter.processing.chromatogram.IChromatogramMSDImportConverterProcessingInfo;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractChromatogramMSDImportConverter extends AbstractConverter implements IChromatogramImportConverter {

	@Override
	public abstract IChromatogramMSDImportConverterProcessingInfo convert(File file, IProgressMonitor monitor);
}
