/* Stand-in for ChemClipse's AbundanceLimitExceededException: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.model.exceptions;

public class AbundanceLimitExceededException extends Exception {

	private static final long serialVersionUID = 1L;

	public AbundanceLimitExceededException() {
		super();
	}

	public AbundanceLimitExceededException(String message) {
		super(message);
	}
}
