/*
 * Checked exception for connect and disconnect failures of a connection profile, with an optional
 * message.
 */
package com.weldevex.php.remoteproject.core.connection;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 6588199396368887480L;

	public ConnectionException(Exception e) {
		super(e);
	}

	public ConnectionException(String message, Exception e) {
		super(message, e);
	}

}
