/*
 * Stand-in for RSE's IConnectorService: connects to and disconnects from a
 * host.
 */
package org.eclipse.rse.core.subsystems;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IConnectorService {

	boolean isConnected();

	void acquireCredentials(boolean reacquire);

	void connect(IProgressMonitor monitor) throws Exception;

	void disconnect(IProgressMonitor monitor) throws Exception;
}
