/*
 * Ties one RSE host and a target path to connection handling, file transfers and a remote-path
 * check. Connect and disconnect act only on the host's first connector service, and only when it
 * is an AuthenticatingConnectorService. In any other case, or with no host, they return without
 * doing anything. Uploads go to UploadManager, and downloads go to DownloadManager. While a
 * download runs, the project is unregistered from RemoteProjectEventManager, and it is registered
 * again afterwards only if it had been registered before. The remote-path check connects first and
 * then lists the parent folder.
 */
package com.weldevex.php.remoteproject.internal.core.connection;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.connection.ConnectionException;
import com.weldevex.php.remoteproject.core.connection.IRemoteConnectionProfile;
import com.weldevex.php.remoteproject.core.events.RemoteProjectEventManager;
import com.weldevex.php.remoteproject.core.exceptions.RemoteProjectException;
import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;
import com.weldevex.php.remoteproject.internal.core.resource.model.IResourceModel;
import com.weldevex.php.remoteproject.internal.core.resource.transfer.DownloadManager;
import com.weldevex.php.remoteproject.internal.core.resource.transfer.UploadManager;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;
import com.weldevex.php.remoteproject.internal.core.utils.RSEUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.AuthenticatingConnectorService;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.services.files.IHostFile;

public class RemoteConnectionProfile implements IRemoteConnectionProfile {

	private IHost host;

	protected IPath targetPath;

	/**
	 * Passed to acquireCredentials on every connect call; it stays false unless
	 * setAcquireCredentials is called.
	 */
	private boolean acquireCredentials = false;

	/**
	 * Connect to the connector service
	 * 
	 * @param monitor,
	 *            a progress monitor for cancel operations.
	 */
	public void connect(IProgressMonitor monitor) throws ConnectionException {
		if (host != null) {
			IConnectorService[] services = host.getConnectorServices();
			if (services.length > 0
					&& services[0] instanceof AuthenticatingConnectorService) {
				try {
					AuthenticatingConnectorService connectorService = (AuthenticatingConnectorService) services[0];
					// Credentials are requested before the connected check, so this call also
					// reaches a service that is already connected.
					connectorService.acquireCredentials(acquireCredentials);
					if (!connectorService.isConnected()) {
						connectorService.connect(monitor);
					}
				} catch (Exception e1) {					
					// Any exception from acquiring credentials or connecting is wrapped into a
					// ConnectionException, with the cause's message in brackets.
					String returnMessage = "Remote Project Connection Failed: [" + e1.getMessage() + "]";
					throw new ConnectionException(returnMessage, e1);
				}
			}
		}
	}

	public void disconnect(IProgressMonitor monitor) throws ConnectionException {
		if (host != null) {
			IConnectorService[] services = host.getConnectorServices();
			if (services.length > 0
					&& services[0] instanceof AuthenticatingConnectorService) {
				try {
					AuthenticatingConnectorService connectorService = (AuthenticatingConnectorService) services[0];
					// A service that is not connected is left alone, so a second disconnect does
					// nothing.
					if (connectorService.isConnected()) {
						connectorService.disconnect(monitor);
					}
				} catch (Exception e1) {
					
					String returnMessage = "Remote Project Disconnection Failed: [" + e1.getMessage() + "]";
					throw new ConnectionException(returnMessage, e1);
				}
			}
		}
	}

	public IHost getHost() {
		return host;
	}

	public IPath getTargetPath() {
		return targetPath;
	}

	public void setHost(IHost host) {
		this.host = host;
	}

	public void setTargetPath(IPath uploadFolder) {
		this.targetPath = uploadFolder;
	}

	public void upload(IFile[] files, IProgressMonitor monitor) {
		// This overload gives the manager this profile, while the three-argument overload gives it
		// the project.
		UploadManager um = new UploadManager(this);
		um.upload(files, monitor);
	}

	public boolean isAcquireCredentials() {
		return acquireCredentials;
	}

	public void setAcquireCredentials(boolean acquireCredentials) {
		this.acquireCredentials = acquireCredentials;
	}

	public IStatus download(IRemoteProject remoteProject, IResourceModel resourceModel, IResourceNodeVisitor visitor,
			IProgressMonitor progressMonitor) {
		// Records whether the project was registered, so that only a project that was registered
		// before is registered again below.
		boolean stopped = stopEventListener(remoteProject.getProject());
		DownloadManager dm = new DownloadManager(remoteProject, remoteProject.getProject().getLocation(), resourceModel, visitor, progressMonitor);
		IStatus status = dm.download();
		// The project is refreshed only after an OK download, and the refresh status then replaces
		// the OK status. A warning or error from the download is returned as it is, without a
		// refresh.
		if (status.getSeverity() == IStatus.OK) {
			status = refreshProjectDisplay(remoteProject.getProject(), progressMonitor);
		}
		// Re-registration runs whatever the status, so a failed download still restores the
		// listener.
		if (stopped) {
			startEventListener(remoteProject.getProject());
		}
		return status;

	}

	/**
	 * Upload the given files to the remote host
	 */
	public void upload(IRemoteProject rp, IResource[] files, IProgressMonitor monitor)
			throws RemoteProjectException {
		UploadManager um = new UploadManager(rp);
		try {
			// Connects through the profile that ProjectHelper returns for rp, not through this
			// instance, so this object's host and credential flag play no part here.
			IRemoteConnectionProfile rcp = ProjectHelper.getRemoteConnectionProfile(rp);
			rcp.connect(monitor);
			um.upload(files, monitor);
		} catch (ConnectionException e) {
			// Only connection failures are wrapped here; anything thrown by um.upload passes
			// through unchanged.
			throw new RemoteProjectException(e);
		}
	}

	public boolean targetPathExist(IProgressMonitor monitor, IPath path)
			throws SystemMessageException, ConnectionException {
		monitor.worked(1);
		connect(monitor);
		if (monitor.isCanceled()) {
			return false;
		}
		monitor.worked(1);
		if (monitor.isCanceled()) {
			return false;
		}

		IFileService fileService = RSEUtil.getFileService(host);
		String remoteParent = RSEUtil.getInitialDirectory(host);
		// The path is resolved under the host's initial directory. For example, initial "/home/u"
		// with path "www" gives "/home/u/www", so "/home/u" is listed and an entry named "www" is
		// looked for.
		IPath fullPath = new Path(remoteParent);
		fullPath = fullPath.append(path);
		// A full path with no segments has no parent to list, so it counts as existing.
		if (fullPath.segmentCount() == 0) {
			return true;
		}
		IHostFile[] files;
		IPath parent = fullPath.removeLastSegments(1);
		// list only the folders of the parent
		files = fileService.list(parent.toString(), "*", 2, monitor);
		for (IHostFile file : files) {
			// Names are compared ignoring case, so a remote "WWW" matches "www".
			if (file.getName().equalsIgnoreCase(fullPath.lastSegment())) {
				monitor.worked(1);
				// A cancel at this point returns false even though a matching entry was found.
				if (monitor.isCanceled()) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	private static IStatus refreshProjectDisplay(IProject project,
			IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			return Status.OK_STATUS;
		} catch (CoreException e) {
			// A refresh failure is returned as a status instead of thrown, so download reports it
			// as its own result.
			return e.getStatus();
		}
	}

	private boolean stopEventListener(IProject project) {
		return internalStopListener(project);
	}

	private void startEventListener(IProject project) {
		RemoteProjectEventManager.registerProject(project);
	}

	/**
	 * Returns true only when this call actually unregistered the project.
	 */
	private boolean internalStopListener(IProject project) {
		if (RemoteProjectEventManager.isRegistered(project)) {
			RemoteProjectEventManager.unregisterProject(project);
			return true;
		}
		return false;
	}
}
