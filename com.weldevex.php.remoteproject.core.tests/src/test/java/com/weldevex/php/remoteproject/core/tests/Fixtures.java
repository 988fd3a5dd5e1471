package com.weldevex.php.remoteproject.core.tests;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.core.connection.ConnectionTypeConstants;
import com.weldevex.php.remoteproject.internal.core.RemoteProject;
import com.weldevex.php.remoteproject.internal.core.utils.RSEUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.rse.core.model.IHost;

/**
 * Set-up shared by the tests: workspace projects and their Remote Project
 * settings.
 */
public class Fixtures {

	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}

	public static void deleteProjects() throws CoreException {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
	}

	/** Saves settings of a project that uploads remotely or to a local folder. */
	public static IRemoteProject settings(IProject project, boolean remote, UploadTrigger trigger) {
		IRemoteProject rp = RemoteProject.Factory.getInstance(project);
		rp.setUploadEnabled(true);
		rp.setRemoteEnabled(remote);
		rp.setLocalEnabled(!remote);
		rp.setUploadTrigger(trigger);
		rp.setRemoteUploadFolder(new Path("/www")); //$NON-NLS-1$
		rp.saveSettings();
		return rp;
	}

	/** An SSH host whose initial directory plays the remote machine. */
	public static IHost host(String hostName, String initialDirectory) throws Exception {
		IHost host = RSEUtil.createHost(hostName, RSEUtil.getSystemType(ConnectionTypeConstants.RSE_SYSTEMTYPE_SSH));
		RSEUtil.createGUIDPropSet(host);
		RSEUtil.setInitialDirectory(host, initialDirectory);
		return host;
	}

	public static IFile write(IProject project, String path, String contents) throws CoreException {
		IFile file = project.getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, IResource.FORCE, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}
}
