/* Stand-in for ChemClipse's FileIsNotReadableException: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.exceptions;

public class FileIsNotReadableException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileIsNotReadableException() {
		super();
	}

	public FileIsNotReadableException(String message) {
		super(message);
	}
}
