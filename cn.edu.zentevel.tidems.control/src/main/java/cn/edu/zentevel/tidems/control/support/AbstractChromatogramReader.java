package cn.edu.zentevel.tidems.control.support;

import org.eclipse.chemclipse.msd.converter.io.AbstractChromatogramMSDReader;

/**
 * The base of the TideMS chromatogram readers.
 */
public abstract class AbstractChromatogramReader extends AbstractChromatogramMSDReader {
}
