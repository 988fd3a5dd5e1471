/*
 * Downloads a remote folder into a workspace project, and checks the resource trees that describe
 * local and remote folders. A temporary directory plays the remote machine. It is reached through
 * a localhost SSH host built by Fixtures, and the remote tree is a folder app holding files, a
 * nested folder, an empty folder and a log. Console output is read back from Fixtures.LINES, and
 * the plug-in's jobs are joined before any file is checked. Each test ends by deleting every
 * workspace project.
 */
package com.weldevex.php.remoteproject.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.core.events.RemoteProjectEventManager;
import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;
import com.weldevex.php.remoteproject.internal.core.connection.RemoteConnectionProfile;
import com.weldevex.php.remoteproject.internal.core.resource.model.IResourceNode;
import com.weldevex.php.remoteproject.internal.core.resource.model.LocalResourceModel;
import com.weldevex.php.remoteproject.internal.core.resource.model.LocalResourceNode;
import com.weldevex.php.remoteproject.internal.core.resource.model.ResourceModel;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;
import com.weldevex.php.remoteproject.internal.core.utils.RSEUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.rse.core.model.IHost;
import org.junit.After;
import org.junit.Test;

/** Download a remote tree into the project, and the resource trees. */
public class DownloadTest {

	/**
	 * Shared by every model and transfer call in the class; it reports nothing and is cancelled
	 * only if setCanceled is called on it.
	 */
	private final NullProgressMonitor monitor = new NullProgressMonitor();

	@After
	public void tearDown() throws Exception {
		// Removes every workspace project with its contents, so a later test can create a project
		// by the same name from scratch.
		Fixtures.deleteProjects();
	}

	/** A remote application folder app with files, a nested folder, an empty folder and a log. */
	private static File remoteApplication() throws Exception {
		// Each call makes a fresh directory, so the two tests never see each other's files.
		File remote = Files.createTempDirectory("remote").toFile(); //$NON-NLS-1$
		// mkdirs also creates app itself; app/empty gets no files, which lets the download test
		// check that an empty folder arrives.
		new File(remote, "app/lib").mkdirs(); //$NON-NLS-1$
		new File(remote, "app/empty").mkdirs(); //$NON-NLS-1$
		// Each file holds its own relative name as contents, so index.php contains the text
		// index.php, which the download test compares against.
		for (String name : new String[] { "index.php", "gone.php", "debug.log", "lib/util.php" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			Files.write(new File(remote, "app/" + name).toPath(), name.getBytes()); //$NON-NLS-1$
		}
		return remote;
	}

	@Test
	public void downloadFillsTheProject() throws Exception {
		IProject project = Fixtures.project("download"); //$NON-NLS-1$
		File remote = remoteApplication();
		IHost host = Fixtures.host("localhost", remote.getPath()); //$NON-NLS-1$
		IRemoteProject rp = Fixtures.settings(project, host, null, UploadTrigger.ON_SAVE);
		RemoteProjectEventManager.registerProject(project);

		ResourceModel model = new ResourceModel(RSEUtil.getFileService(host), new Path(remote.getPath()),
				new Path("app"), new Path("app"), monitor); //$NON-NLS-1$ //$NON-NLS-2$
		// Selects the root and everything below it, as the tree test checks.
		model.getRoot().setSelected(true, true);
		// The pattern is saved before the visitor is fetched, and it is what keeps debug.log out
		// of the project.
		ProjectHelper.setExclusionPatterns(project, new IPath[] { new Path("**/*.log") }); //$NON-NLS-1$
		IResourceNodeVisitor visitor = ProjectHelper.getVisitor(project);
		// The visitor is initialised before it walks the selected tree from the root.
		visitor.init();
		model.getRoot().accept(visitor);
		// gone.php is removed after the walk, so the model still lists it and its transfer fails,
		// giving the Failed to download line asserted below.
		new File(remote, "app/gone.php").delete(); //$NON-NLS-1$
		// Only lines written by this download remain for the checks below.
		Fixtures.LINES.clear();

		IStatus status = new RemoteConnectionProfile().download(rp, model, visitor, monitor);
		// Waits for the plug-in's jobs so that files and console lines are complete before they
		// are read.
		Fixtures.join();
		assertTrue(status.isOK());
		assertEquals("index.php", Fixtures.read(project.getFile("index.php").getLocation().toFile())); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(project.getFile("lib/util.php").exists()); //$NON-NLS-1$
		assertTrue(project.getFolder("empty").exists()); //$NON-NLS-1$
		assertFalse(project.getFile("debug.log").exists() || project.getFile("gone.php").exists()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(RemoteProjectEventManager.isRegistered(project));
		// The download leaves the remote side alone: the /www upload folder from the settings is
		// not created.
		assertFalse(new File(remote, "www").exists()); //$NON-NLS-1$
		String lines = Fixtures.LINES.toString();
		assertTrue(lines, lines.contains("Downloaded " + remote + "/app/lib/util.php to ")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(lines, lines.contains("Failed to download " + remote + "/app/gone.php")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(lines, lines.contains("[3] files were downloaded")); //$NON-NLS-1$
	}

	@Test
	public void resourceTreesMirrorTheirFolders() throws Exception {
		IProject project = Fixtures.project("trees"); //$NON-NLS-1$
		project.getFolder("lib").create(true, true, null); //$NON-NLS-1$
		Fixtures.write(project, "lib/util.php", "util"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.write(project, "index.php", "index"); //$NON-NLS-1$ //$NON-NLS-2$
		LocalResourceModel local = new LocalResourceModel(project);
		// .project and .settings are the workspace's own entries; files and folders are listed
		// apart, and lib/util.php is not among the root's entries.
		assertEquals("[.project, index.php]", Arrays.toString(local.getRoot().getFilesOnly())); //$NON-NLS-1$
		assertEquals("[.settings, lib]", Arrays.toString(local.getRoot().getDirectoriesOnly())); //$NON-NLS-1$
		// Two files and two folders, because only direct children count.
		assertEquals(4, local.getRoot().getChildren().length);
		// Local nodes are looked up by the resource's full workspace path, here
		// /trees/lib/util.php.
		IResourceNode util = local.getNode(project.getFullPath().append("lib/util.php")); //$NON-NLS-1$
		assertEquals(project.getFile("lib/util.php"), ((LocalResourceNode) util).getResource()); //$NON-NLS-1$

		File remote = remoteApplication();
		ResourceModel model = new ResourceModel(RSEUtil.getFileService(Fixtures.host("localhost", remote.getPath())), //$NON-NLS-1$
				new Path(remote.getPath()), new Path("app"), new Path("app"), monitor); //$NON-NLS-1$ //$NON-NLS-2$
		IResourceNode root = model.getRoot();
		// Remote nodes are looked up by a path starting at app, while getRelativePath answers the
		// full path below the temporary directory.
		IResourceNode index = model.getNode(new Path("app/index.php")); //$NON-NLS-1$
		assertEquals(new Path(remote.getPath()).append("app/index.php"), index.getRelativePath()); //$NON-NLS-1$
		// Loads the children of app/lib into the model so that util.php has a node before the
		// selection is set.
		model.appendChildren(model.getNode(new Path("app/lib")), monitor, true); //$NON-NLS-1$
		root.setSelected(true, true);
		assertTrue(index.isSelected() && model.getNode(new Path("app/lib/util.php")).isSelected()); //$NON-NLS-1$
		// Deselecting the root with the same second argument clears the root and every node below
		// it.
		root.setSelected(false, true);
		assertFalse(root.isSelected() || index.isSelected() || model.getNode(new Path("app/lib/util.php")).isSelected()); //$NON-NLS-1$
	}
}
