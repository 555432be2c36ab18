/* Stand-in for ChemClipse's AbstractChromatogramMSDExportConverter: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.converter.chromatogram;

import org.eclipse.chemclipse.converter.chromatogram.IChromatogramExportConverter;
import org.eclipse.chemclipse.converter.core.AbstractConverter;

public abstract class AbstractChromatogramMSDExportConverter extends AbstractConverter implements IChromatogramExportConverter {
}
