/* Stand-in for ChemClipse's IChromatogramOverview: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.model.core;

public interface IChromatogramOverview {

	String getName();

	int getNumberOfScans();
}
