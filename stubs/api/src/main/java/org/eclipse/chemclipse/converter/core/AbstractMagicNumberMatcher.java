/* Stand-in for ChemClipse's AbstractMagicNumberMatcher: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.core;

public abstract class AbstractMagicNumberMatcher implements IMagicNumberMatcher {
}
