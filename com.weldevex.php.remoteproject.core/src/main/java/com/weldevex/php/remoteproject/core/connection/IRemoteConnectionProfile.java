/*
 * Describes a transfer target made of an RSE host and a target path. Connect and disconnect signal
 * failure with ConnectionException. Upload pushes the given workspace resources for a remote
 * project. Download takes a resource model and a node visitor and reports its outcome as an
 * IStatus instead of throwing.
 */
package com.weldevex.php.remoteproject.core.connection;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.exceptions.RemoteProjectException;
import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;
import com.weldevex.php.remoteproject.internal.core.resource.model.IResourceModel;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.rse.core.model.IHost;

public interface IRemoteConnectionProfile {

	void setHost(IHost host);

	IHost getHost();

	void setTargetPath(IPath path);

	IPath getTargetPath();

	void connect(IProgressMonitor monitor) throws ConnectionException;

	void disconnect(IProgressMonitor monitor) throws ConnectionException;

	void upload(IRemoteProject rp, IResource[] resources,
			IProgressMonitor monitor) throws RemoteProjectException;

	IStatus download(IRemoteProject remoteProject, IResourceModel model,
			IResourceNodeVisitor visitor, IProgressMonitor monitor);
}
