/*
 * Stand-in for RSE's AuthenticatingConnectorService: the remote machine is
 * this machine, so it connects only to a host whose name names this machine
 * (localhost, 127.0.0.1, ::1 or its own host name) and throws otherwise. The
 * user and password are kept, not checked.
 */
package org.eclipse.rse.core.subsystems;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IHost;

public class AuthenticatingConnectorService implements IConnectorService {

	private final IHost host;
	private String userId;
	private boolean connected;

	public AuthenticatingConnectorService(IHost host) {
		this.host = host;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String userId, String password, boolean persist, boolean propagate) {
		this.userId = userId;
	}

	public void acquireCredentials(boolean reacquire) {
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized void connect(IProgressMonitor monitor) throws Exception {
		String name = host.getHostName();
		if (!Arrays.asList("localhost", "127.0.0.1", "::1", ownHostName()).contains(name)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			throw new UnknownHostException("Cannot connect to " + name + (userId != null ? " as " + userId : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		connected = true;
	}

	public synchronized void disconnect(IProgressMonitor monitor) {
		connected = false;
	}

	private static String ownHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost"; //$NON-NLS-1$
		}
	}
}
