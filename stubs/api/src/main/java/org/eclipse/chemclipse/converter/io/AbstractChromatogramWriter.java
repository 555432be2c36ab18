/* Stand-in for ChemClipse's AbstractChromatogramWriter: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.io;

public abstract class AbstractChromatogramWriter {
}
