/* Stand-in for ChemClipse's FileIsEmptyException: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.exceptions;

public class FileIsEmptyException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileIsEmptyException() {
		super();
	}

	public FileIsEmptyException(String message) {
		super(message);
	}
}
