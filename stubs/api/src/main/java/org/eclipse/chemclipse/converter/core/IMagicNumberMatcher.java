/* Stand-in for ChemClipse's IMagicNumberMatcher: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.core;

import java.io.File;

public interface IMagicNumberMatcher {

	/** Whether the file is in the format of this matcher's converter. */
	boolean checkFileFormat(File file);
}
