/*
 * Drives upload on save end to end against a local folder that Fixtures.watchRemote returns as the
 * remote side, whose www subfolder receives the uploaded copies. Each test writes, creates or
 * deletes workspace resources, calls Fixtures.join() before any assertion that reads that folder,
 * and then compares remote files with workspace content. Results that listeners record are kept in
 * shared static lists (RecordingAction.PROJECTS and CHANGES, Fixtures.LINES and FAILED). The
 * message test clears the Fixtures lists before the step it measures.
 */
package com.weldevex.php.remoteproject.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.internal.core.RemoteProject;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.After;
import org.junit.Test;

/** Upload on save to a remote host, include/exclude patterns, messages to the user. */
public class UploadOnSaveTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, whether it passed or failed.
		Fixtures.deleteProjects();
	}

	@Test
	public void remoteCopiesFollowTheWorkspace() throws Exception {
		IProject project = Fixtures.project("onSaveRemote"); //$NON-NLS-1$
		File www = new File(Fixtures.watchRemote(project), "www"); //$NON-NLS-1$
		IFile index = Fixtures.write(project, "index.php", "<?php echo 1;"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.join();
		// The first save must copy index.php under www with identical content, and RecordingAction
		// must have seen the project and a delta for that very file.
		assertEquals("<?php echo 1;", Fixtures.read(new File(www, "index.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(RecordingAction.PROJECTS.contains(project));
		assertTrue(RecordingAction.CHANGES.stream().anyMatch(d -> d.getResource().equals(index)));

		// A new folder, a nested file and a changed file go in one batch, so lib/util.php must
		// arrive with its folder and index.php must be overwritten with version 2.
		project.getFolder("lib").create(true, true, null); //$NON-NLS-1$
		Fixtures.write(project, "lib/util.php", "util"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.write(project, "index.php", "<?php echo 2;"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.join();
		assertEquals("util", Fixtures.read(new File(www, "lib/util.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("<?php echo 2;", Fixtures.read(new File(www, "index.php"))); //$NON-NLS-1$ //$NON-NLS-2$

		// Deleting in the workspace must delete the remote copy too.
		index.delete(true, null);
		Fixtures.join();
		assertFalse(new File(www, "index.php").exists()); //$NON-NLS-1$
		// The project's own preference file must not have reached the remote.
		assertFalse(new File(www, ".settings/com.weldevex.php.remoteproject.core.prefs").exists()); //$NON-NLS-1$
	}

	@Test
	public void patternsChooseTheUploadedFiles() throws Exception {
		IProject project = Fixtures.project("patterns"); //$NON-NLS-1$
		File www = new File(Fixtures.watchRemote(project), "www"); //$NON-NLS-1$
		ProjectHelper.setExclusionPatterns(project, new IPath[] { new Path("**/*.log") }); //$NON-NLS-1$
		Fixtures.write(project, "a.php", "a"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.write(project, "a.log", "a"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.join();
		assertTrue(new File(www, "a.php").exists()); //$NON-NLS-1$
		assertFalse(new File(www, "a.log").exists()); //$NON-NLS-1$

		ProjectHelper.setExclusionPatterns(project, new IPath[0]);
		ProjectHelper.setInclusionPatterns(project, new IPath[] { new Path("**/*.php") }); //$NON-NLS-1$
		Fixtures.write(project, "b.php", "b"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.write(project, "b.txt", "b"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.join();
		assertTrue(new File(www, "b.php").exists()); //$NON-NLS-1$
		assertFalse(new File(www, "b.txt").exists()); //$NON-NLS-1$
		assertFalse(new File(www, ".settings/com.weldevex.php.remoteproject.core.prefs").exists()); //$NON-NLS-1$
	}

	@Test
	public void listenersHearTheUploadAndItsFailure() throws Exception {
		IProject project = Fixtures.project("messages"); //$NON-NLS-1$
		Fixtures.watchRemote(project);
		// LINES is cleared here so that indexes 0 to 2 refer to this save's messages only.
		Fixtures.LINES.clear();
		Fixtures.write(project, "m.php", "m"); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.join();
		List<String> lines = Fixtures.LINES;
		// The expected order is "Uploading ..." naming m.php, then "Attempt 1: Uploaded" with
		// /www/m.php, then a summary of [1] file. Passing lines.toString() as the message shows
		// every line on failure.
		assertTrue(lines.toString(), lines.get(0).startsWith("Uploading ") && lines.get(0).endsWith("m.php")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(lines.toString(), lines.get(1).startsWith("Attempt 1: Uploaded ") && lines.get(1).contains("/www/m.php")); //$NON-NLS-1$
		assertTrue(lines.toString(), lines.get(2).contains("[1] files were uploaded")); //$NON-NLS-1$

		IRemoteProject rp = RemoteProject.Factory.getInstance(project);
		// Saving a host named "elsewhere" makes the next save's upload fail.
		rp.setRemoteHost(Fixtures.host("elsewhere", "/")); //$NON-NLS-1$ //$NON-NLS-2$
		rp.saveSettings();
		Fixtures.FAILED.clear();
		Fixtures.write(project, "m.php", "n"); //$NON-NLS-1$ //$NON-NLS-2$
		// There is no join here, so the failure must already be recorded for exactly this one
		// project when write returns.
		assertEquals(List.of(project), Fixtures.FAILED);
	}
}
