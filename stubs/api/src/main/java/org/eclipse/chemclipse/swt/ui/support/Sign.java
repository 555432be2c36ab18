/* Stand-in for ChemClipse's Sign: whether a series is drawn above or below the axis. */
package org.eclipse.chemclipse.swt.ui.support;

public enum Sign {
	POSITIVE, NEGATIVE
}
