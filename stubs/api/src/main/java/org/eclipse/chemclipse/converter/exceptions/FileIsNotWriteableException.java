/* Stand-in for ChemClipse's FileIsNotWriteableException: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.converter.exceptions;

public class FileIsNotWriteableException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileIsNotWriteableException() {
		super();
	}

	public FileIsNotWriteableException(String message) {
		super(message);
	}
}
