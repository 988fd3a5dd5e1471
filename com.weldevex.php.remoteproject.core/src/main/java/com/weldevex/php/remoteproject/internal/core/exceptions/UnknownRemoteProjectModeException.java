/*
 * A checked exception whose message is the mode string given to it.
 */
package com.weldevex.php.remoteproject.internal.core.exceptions;

public class UnknownRemoteProjectModeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownRemoteProjectModeException(String mode) {
		super(mode);
	}

}
