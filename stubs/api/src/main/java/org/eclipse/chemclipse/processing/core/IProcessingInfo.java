/* Stand-in for ChemClipse's IProcessingInfo: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.processing.core;

import java.util.List;

public interface IProcessingInfo {

	void addErrorMessage(String description, String message);

	/** Takes over the messages of the other info. */
	void addMessages(IProcessingInfo processingInfo);

	boolean hasErrorMessages();

	/** The error messages, each as "description: message". */
	List<String> getErrorMessages();
}
