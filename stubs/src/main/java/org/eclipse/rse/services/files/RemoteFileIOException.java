/*
 * Stand-in for RSE's RemoteFileIOException: an I/O failure on the remote
 * side, carrying its cause.
 */
package org.eclipse.rse.services.files;

import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public class RemoteFileIOException extends SystemMessageException {

	private static final long serialVersionUID = 1L;

	public RemoteFileIOException(Exception remoteException) {
		super(remoteException.toString(), remoteException);
	}

	public Exception getRemoteException() {
		return (Exception) getCause();
	}
}
