package com.weldevex.php.remoteproject.core.tests;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.core.connection.ConnectionTypeConstants;
import com.weldevex.php.remoteproject.core.events.RemoteProjectEventManager;
import com.weldevex.php.remoteproject.internal.core.MessageDelegator;
import com.weldevex.php.remoteproject.internal.core.RemoteProject;
import com.weldevex.php.remoteproject.internal.core.resource.listeners.IUserMessageListner;
import com.weldevex.php.remoteproject.internal.core.utils.MessageColorEnum;
import com.weldevex.php.remoteproject.internal.core.utils.RSEUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rse.core.model.IHost;

/**
 * Set-up shared by the tests: workspace projects and their Remote Project
 * settings.
 */
public class Fixtures {

	/** The console lines that the plug-in wrote, and the projects whose upload failed. */
	public static final List<String> LINES = Collections.synchronizedList(new ArrayList<String>());
	public static final List<IProject> FAILED = Collections.synchronizedList(new ArrayList<IProject>());

	static {
		// Registered once, when the class loads; every console line and upload failure from the
		// plug-in lands in LINES or FAILED, which are never cleared here, so tests clear them
		// before the step they check.
		MessageDelegator.addUserMessageListener(new IUserMessageListner() {
			public void writeMessageToConsole(String string) {
				LINES.add(string);
			}

			// Answers no to every question, so no step waits on a user.
			public boolean onRequestUserApproval(String question) {
				return false;
			}

			public void startConsoleSession(MessageColorEnum msgColor) {
			}

			public void endConsoleSession() {
			}

			public void onUploadException(Exception ex, IProject project) {
				FAILED.add(project);
			}
		});
	}

	/**
	 * Reuses a project left from before and always opens it, since a closed project cannot be
	 * written.
	 */
	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}

	/**
	 * Deletes each project and its contents on disk, forcing it even when out of sync with the
	 * file system.
	 */
	public static void deleteProjects() throws CoreException {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
	}

	/**
	 * Saves the settings of a project that uploads to the host's /www, or to
	 * the local folder when there is no host.
	 */
	public static IRemoteProject settings(IProject project, IHost host, File local, UploadTrigger trigger) {
		IRemoteProject rp = RemoteProject.Factory.getInstance(project);
		rp.setUploadEnabled(true);
		// Exactly one of the two targets is enabled: the remote host when given, else the local
		// folder.
		rp.setRemoteEnabled(host != null);
		rp.setLocalEnabled(host == null);
		rp.setRemoteHost(host);
		rp.setRemoteUploadFolder(new Path("/www")); //$NON-NLS-1$
		// Without a local folder the local upload folder keeps its default.
		if (local != null) {
			rp.setLocalUploadFolder(new Path(local.getPath()));
		}
		rp.setUploadTrigger(trigger);
		// Saved after every setter, so the stored settings hold all of them.
		rp.saveSettings();
		return rp;
	}

	/** Sets the project to upload on save to a localhost host and answers the folder that plays the remote machine. */
	public static File watchRemote(IProject project) throws Exception {
		File remote = Files.createTempDirectory("remote").toFile(); //$NON-NLS-1$
		settings(project, host("localhost", remote.getPath()), null, UploadTrigger.ON_SAVE); //$NON-NLS-1$
		RemoteProjectEventManager.registerProject(project);
		return remote;
	}

	/** Waits for the plug-in's upload and download jobs. */
	public static void join() throws InterruptedException {
		// find(null) answers every job; only the plug-in's own are joined, so unrelated platform
		// jobs do not hold the test. A job scheduled after this loop is not waited for.
		for (Job job : Job.getJobManager().find(null)) {
			if (job.getClass().getName().startsWith("com.weldevex")) { //$NON-NLS-1$
				job.join();
			}
		}
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** An SSH host whose initial directory plays the remote machine. */
	public static IHost host(String hostName, String initialDirectory) throws Exception {
		// An SSH host named localhost reaches this machine, so its initial directory plays the
		// remote file system.
		IHost host = RSEUtil.createHost(hostName, RSEUtil.getSystemType(ConnectionTypeConstants.RSE_SYSTEMTYPE_SSH));
		RSEUtil.createGUIDPropSet(host);
		RSEUtil.setInitialDirectory(host, initialDirectory);
		return host;
	}

	public static IFile write(IProject project, String path, String contents) throws CoreException {
		IFile file = project.getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			// FORCE overwrites even when the workspace is out of sync with the file on disk.
			file.setContents(in, IResource.FORCE, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}
}
