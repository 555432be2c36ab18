/* Stand-in for ChemClipse's Colors: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.swt.ui.support;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class Colors {

	public static final Color RED = Display.getDefault().getSystemColor(SWT.COLOR_RED);
}
