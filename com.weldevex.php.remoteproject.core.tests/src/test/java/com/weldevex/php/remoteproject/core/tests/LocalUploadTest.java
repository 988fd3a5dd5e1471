/*
 * Uploads to a folder on the local disk instead of a remote host. The first test registers an
 * on-save project and follows created, changed, deleted and excluded files into that folder. It
 * joins the plug-in's jobs after each change before reading the copies. The second test calls
 * LocalConnectionUtil directly for single paths, including a missing source and a folder the user
 * cannot write. Each test ends by deleting every workspace project.
 */
package com.weldevex.php.remoteproject.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.core.events.RemoteProjectEventManager;
import com.weldevex.php.remoteproject.core.utils.LocalConnectionUtil;
import com.weldevex.php.remoteproject.core.utils.PrivilegesUtil;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** Upload on save to a local folder, and local upload of one file. */
public class LocalUploadTest {

	@After
	public void tearDown() throws Exception {
		Fixtures.deleteProjects();
	}

	@Test
	public void localCopiesFollowTheWorkspace() throws Exception {
		IProject project = Fixtures.project("onSaveLocal"); //$NON-NLS-1$
		File local = Files.createTempDirectory("local").toFile(); //$NON-NLS-1$
		// No host, so the settings enable the local target and disable the remote one; the
		// temporary folder plays the upload folder.
		Fixtures.settings(project, null, local, UploadTrigger.ON_SAVE);
		// Registering makes saves in this project start uploads.
		RemoteProjectEventManager.registerProject(project);
		ProjectHelper.setExclusionPatterns(project, new IPath[] { new Path("*.log") }); //$NON-NLS-1$
		IFile index = Fixtures.write(project, "index.php", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		new File(local, "lib").mkdir(); //$NON-NLS-1$
		// The target already holds a lib folder with a one-byte file before the workspace lib
		// folder exists.
		Files.write(new File(local, "lib/old.php").toPath(), new byte[1]); //$NON-NLS-1$
		// Workspace.run batches the folder creation and the file write into a single resource
		// change notification.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			project.getFolder("lib").create(true, true, null); //$NON-NLS-1$
			Fixtures.write(project, "lib/util.php", "util"); //$NON-NLS-1$ //$NON-NLS-2$
		}, null);
		// debug.log matches *.log, so it is never copied, as checked below.
		Fixtures.write(project, "debug.log", "log"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.join();
		assertEquals("1", Fixtures.read(new File(local, "index.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("util", Fixtures.read(new File(local, "lib/util.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(new File(local, "debug.log").exists()); //$NON-NLS-1$

		Fixtures.write(project, "index.php", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.join();
		assertEquals("2", Fixtures.read(new File(local, "index.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Deleting the file in the workspace removes the local copy too.
		index.delete(true, null);
		Fixtures.join();
		assertFalse(new File(local, "index.php").exists()); //$NON-NLS-1$

		// With appdir.includes = public in place, public/app.php and lib/other.php still land at
		// the same relative paths, as getPath also shows in the next test.
		Fixtures.write(project, "deployment.properties", "appdir.includes = public"); //$NON-NLS-1$ //$NON-NLS-2$
		project.getFolder("public").create(true, true, null); //$NON-NLS-1$
		Fixtures.write(project, "public/app.php", "app"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.write(project, "lib/other.php", "other"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.join();
		assertEquals("app", Fixtures.read(new File(local, "public/app.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("other", Fixtures.read(new File(local, "lib/other.php"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void oneFileIsCopiedToTheLocalFolder() throws Exception {
		IProject project = Fixtures.project("oneFile"); //$NON-NLS-1$
		File local = Files.createTempDirectory("local").toFile(); //$NON-NLS-1$
		// MANUALLY keeps uploads to the explicit calls below.
		IRemoteProject rp = Fixtures.settings(project, null, local, UploadTrigger.MANUALLY);
		Fixtures.write(project, "deployment.properties", "appdir.includes = public"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new Path("public/a.php"), LocalConnectionUtil.getPath(project, new Path("public/a.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new Path("lib/a.php"), LocalConnectionUtil.getPath(project, new Path("lib/a.php"))); //$NON-NLS-1$ //$NON-NLS-2$

		IFile file = Fixtures.write(project, "a.php", "contents"); //$NON-NLS-1$ //$NON-NLS-2$
		// The source is an absolute file-system location; the target is relative to the local
		// upload folder.
		assertTrue(LocalConnectionUtil.uploadFile(rp, file.getLocation(), new Path("a.php"))); //$NON-NLS-1$
		assertEquals("contents", Fixtures.read(new File(local, "a.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		// A folder as source creates a folder at the target; the repeated call shows that an
		// existing target folder still succeeds.
		assertTrue(LocalConnectionUtil.uploadFile(rp, project.getLocation(), new Path("site"))); //$NON-NLS-1$
		assertTrue(new File(local, "site").isDirectory()); //$NON-NLS-1$
		assertTrue(LocalConnectionUtil.uploadFile(rp, project.getLocation(), new Path("site"))); //$NON-NLS-1$
		try {
			// A missing source throws IOException and leaves no b.php behind.
			LocalConnectionUtil.uploadFile(rp, project.getLocation().append("missing.php"), new Path("b.php")); //$NON-NLS-1$ //$NON-NLS-2$
			throw new AssertionError("a missing source was uploaded"); //$NON-NLS-1$
		} catch (IOException expected) {
			assertFalse(new File(local, "b.php").exists()); //$NON-NLS-1$
		}
		// elevate answers true for a folder this user can already write.
		assertTrue(PrivilegesUtil.elevate(local.getPath()));

		// root writes everywhere, so an immutable folder plays one this user cannot write
		Assume.assumeTrue(new ProcessBuilder("chattr", "+i", local.getPath()).start().waitFor() == 0); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			LocalConnectionUtil.uploadFile(rp, file.getLocation(), new Path("c.php")); //$NON-NLS-1$
			throw new AssertionError("uploaded into a folder that cannot be written"); //$NON-NLS-1$
		} catch (IOException expected) {
			assertEquals("Cannot get required privileges to upload a file.", expected.getMessage()); //$NON-NLS-1$
		} finally {
			// Clears the flag whatever the outcome, so the folder can be changed and removed
			// again.
			new ProcessBuilder("chattr", "-i", local.getPath()).start().waitFor(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
