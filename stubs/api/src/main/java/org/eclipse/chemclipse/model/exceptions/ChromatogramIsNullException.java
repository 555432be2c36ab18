/* Stand-in for ChemClipse's ChromatogramIsNullException: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.model.exceptions;

public class ChromatogramIsNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChromatogramIsNullException() {
		super();
	}

	public ChromatogramIsNullException(String message) {
		super(message);
	}
}
