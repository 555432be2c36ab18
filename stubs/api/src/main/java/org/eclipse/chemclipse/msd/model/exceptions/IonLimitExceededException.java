/* Stand-in for ChemClipse's IonLimitExceededException: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.exceptions;

public class IonLimitExceededException extends Exception {

	private static final long serialVersionUID = 1L;

	public IonLimitExceededException() {
		super();
	}

	public IonLimitExceededException(String message) {
		super(message);
	}
}
