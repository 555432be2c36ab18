/* Stand-in for the file check of ChemClipse's converters: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.core;

import java.io.File;

import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.chemclipse.processing.core.ProcessingInfo;

public abstract class AbstractConverter {

	private static final String DESCRIPTION = "Validate File";

	/** Error messages unless the file exists and is a readable, non-empty file. */
	public IProcessingInfo validate(File file) {

		IProcessingInfo processingInfo = new ProcessingInfo();
		if(file == null || !file.exists()) {
			processingInfo.addErrorMessage(DESCRIPTION, "The file does not exist: " + file);
		} else if(!file.isFile()) {
			processingInfo.addErrorMessage(DESCRIPTION, "This is not a file: " + file);
		} else if(!file.canRead()) {
			processingInfo.addErrorMessage(DESCRIPTION, "The file is not readable: " + file);
		} else if(file.length() == 0) {
			processingInfo.addErrorMessage(DESCRIPTION, "The file is empty: " + file);
		}
		return processingInfo;
	}
}
