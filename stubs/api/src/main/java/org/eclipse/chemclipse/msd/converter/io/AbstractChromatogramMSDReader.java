/* Stand-in for ChemClipse's AbstractChromatogramMSDReader: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.converter.io;

public abstract class AbstractChromatogramMSDReader implements IChromatogramMSDReader {
}
