/* Stand-in for ChemClipse's IScanIon: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

public interface IScanIon extends IIon {
}
