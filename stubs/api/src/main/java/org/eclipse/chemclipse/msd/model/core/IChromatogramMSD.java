/* Stand-in for ChemClipse's IChromatogramMSD: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

import org.eclipse.chemclipse.model.core.IChromatogram;

public interface IChromatogramMSD extends IChromatogram {
}
