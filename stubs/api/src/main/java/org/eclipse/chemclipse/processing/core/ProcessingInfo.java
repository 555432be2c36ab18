/* Stand-in for ChemClipse's ProcessingInfo: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.processing.core;

import java.util.ArrayList;
import java.util.List;

public class ProcessingInfo implements IProcessingInfo {

	private final List<String> errorMessages = new ArrayList<>();

	@Override
	public void addErrorMessage(String description, String message) {

		// Only errors are kept here; ChemClipse's ProcessingInfo also keeps info and warnings.
		errorMessages.add(description + ": " + message);
	}

	@Override
	public void addMessages(IProcessingInfo processingInfo) {

		errorMessages.addAll(processingInfo.getErrorMessages());
	}

	@Override
	public boolean hasErrorMessages() {

		return !errorMessages.isEmpty();
	}

	@Override
	public List<String> getErrorMessages() {

		return errorMessages;
	}
}
