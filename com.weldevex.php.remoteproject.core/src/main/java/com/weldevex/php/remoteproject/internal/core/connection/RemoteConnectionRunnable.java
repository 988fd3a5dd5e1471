/*
 * Runs a connection attempt inside a progress-reporting operation: it sets an optional user id and
 * password on the host's first authenticating connector service, then connects it. Failures are
 * never thrown; instead a message and the exception are stored for the caller to read after run.
 * run stores its monitor, and disconnect later reuses that monitor.
 */
package com.weldevex.php.remoteproject.internal.core.connection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.AuthenticatingConnectorService;
import org.eclipse.rse.core.subsystems.IConnectorService;

public class RemoteConnectionRunnable implements IRunnableWithProgress {

	private static final String EMPTY_STRING = "";

	private IHost host;
	private String userName;
	private String password;
	/**
	 * Stays null when the host has no authenticating first service, because no branch then sets a
	 * message.
	 */
	private String returnMessage = null;
	private Exception exception = null;
	private IProgressMonitor monitor;
	private boolean acquireCredentials = false;

	public Exception getException() {
		return exception;
	}

	public String getReturnMessage() {
		return this.returnMessage;
	}

	public RemoteConnectionRunnable(final IHost host) {
		Assert.isNotNull(host);
		this.host = host;
	}

	public void run(final IProgressMonitor monitor) {
		// The monitor is kept in a field because disconnect has no monitor parameter; if run was
		// never called, disconnect passes null.
		Assert.isNotNull(monitor);

		this.monitor = monitor;
		connect();
	}

	private void connect() {

		if (host != null) {
			IConnectorService[] services = host.getConnectorServices();
			if (services.length > 0
					&& services[0] instanceof AuthenticatingConnectorService) {
				try {
					AuthenticatingConnectorService connectorService = (AuthenticatingConnectorService) services[0];
					if (userName != null) {
						connectorService.setUserId(userName);
					}
					if (userName != null && password != null && password != EMPTY_STRING) {
						connectorService.setPassword(userName, password,
								true, false);
					}
					connectorService.acquireCredentials(acquireCredentials);
					if (!connectorService.isConnected()) {
						connectorService.connect(monitor);
					}
					// Set only after connect returns normally; any exception instead sets a
					// failure message and records the exception.
					returnMessage = "Connection Succeded!";
				} catch (Exception e1) {
					returnMessage = "Connection Failed: [" + e1.getMessage() + "]";
					exception = e1;
				}

			}
		}
	}

	public void disconnect() {
		if (host != null) {
			IConnectorService[] services = host.getConnectorServices();
			if (services.length > 0
					&& services[0] instanceof AuthenticatingConnectorService) {
				try {
					AuthenticatingConnectorService connectorService = (AuthenticatingConnectorService) services[0];
					if (connectorService.isConnected()) {
						connectorService.disconnect(monitor);
					}
					// Reported even when the service was not connected, since that case skips
					// disconnect without error.
					returnMessage = "Disconnected!";
				} catch (Exception e1) {
					returnMessage = "Disconnection Failed: [" + e1.getMessage() + "]";
					exception = e1;
				}
			}
		}
	}
}
