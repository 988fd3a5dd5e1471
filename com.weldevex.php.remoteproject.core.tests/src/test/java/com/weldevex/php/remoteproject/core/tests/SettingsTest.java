/*
 * Covers per-project Remote Project settings, their defaults and where they are stored. It also
 * covers the PHP server and debug preferences set for a project. The last test checks the helpers
 * that list projects by upload trigger and keep the on-save registry. Settings are written with
 * saveSettings and read back through a fresh RemoteProject.Factory instance. Each test ends by
 * deleting every workspace project.
 */
package com.weldevex.php.remoteproject.core.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.core.events.RemoteProjectEventManager;
import com.weldevex.php.remoteproject.internal.core.RemoteProject;
import com.weldevex.php.remoteproject.internal.core.utils.PreferencesUtil;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;

import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.php.internal.server.core.Server;
import org.eclipse.php.internal.server.core.manager.ServersManager;
import org.eclipse.rse.core.model.IHost;
import org.junit.After;
import org.junit.Test;

/** Project settings, PHP server defaults, project queries. */
public class SettingsTest {

	@After
	public void tearDown() throws Exception {
		Fixtures.deleteProjects();
	}

	@Test
	public void settingsHaveDefaultsAndPersist() throws Exception {
		IProject project = Fixtures.project("settings"); //$NON-NLS-1$
		// An instance looked up by project and one looked up by project name give the same
		// defaults before anything is saved.
		for (IRemoteProject rp : new IRemoteProject[] { RemoteProject.Factory.getInstance(project),
				RemoteProject.Factory.getInstance("settings") }) { //$NON-NLS-1$
			assertFalse(rp.isUploadEnabled() || rp.isRemoteEnabled() || rp.isLocalEnabled());
			assertEquals(new Path("/"), rp.getRemoteUploadFolder()); //$NON-NLS-1$
			assertEquals(new Path("/"), rp.getLocalUploadFolder()); //$NON-NLS-1$
			assertEquals(UploadTrigger.ON_SAVE, rp.getUploadTrigger());
			assertNull(rp.getRemoteHost());
		}
		IHost host = Fixtures.host("localhost", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		IRemoteProject rp = RemoteProject.Factory.getInstance(project);
		rp.setUploadEnabled(true);
		rp.setRemoteEnabled(true);
		rp.setLocalEnabled(true);
		rp.setRemoteHost(host);
		rp.setRemoteUploadFolder(new Path("/www")); //$NON-NLS-1$
		rp.setLocalUploadFolder(new Path("/srv/www")); //$NON-NLS-1$
		rp.setUploadTrigger(UploadTrigger.ON_RUN);
		rp.saveSettings();

		// A new instance reads back every value, and the host is the same registry object.
		IRemoteProject read = RemoteProject.Factory.getInstance(project);
		assertTrue(read.isUploadEnabled() && read.isRemoteEnabled() && read.isLocalEnabled());
		assertSame(host, read.getRemoteHost());
		assertEquals(new Path("/www"), read.getRemoteUploadFolder()); //$NON-NLS-1$
		assertEquals(new Path("/srv/www"), read.getLocalUploadFolder()); //$NON-NLS-1$
		assertTrue(read.isOnRunTrigger());
		// Settings land in the project's .settings folder, in a file named after the bundle; the
		// space in the Save Mode key is escaped with a backslash, as properties format requires.
		String prefs = new String(Files.readAllBytes(project.getLocation()
				.append(".settings/com.weldevex.php.remoteproject.core.prefs").toFile().toPath())); //$NON-NLS-1$
		assertTrue(prefs, prefs.contains("Save\\ Mode=ON_RUN") && prefs.contains("UploadFolder=/www")); //$NON-NLS-1$ //$NON-NLS-2$

		final List<String> heard = new ArrayList<String>();
		// The listener hears the new value of the SAVE_MODE key.
		PreferencesUtil.addProjectModeChangedListener(PreferencesUtil.SAVE_MODE, (old, value) -> heard.add(value));
		// Saving an unchanged trigger notifies nothing; changing it to MANUALLY notifies once.
		read.saveSettings();
		assertTrue(heard.isEmpty());
		read.setUploadTrigger(UploadTrigger.MANUALLY);
		read.saveSettings();
		assertEquals(List.of("MANUALLY"), heard); //$NON-NLS-1$

		// A stored value that names no UploadTrigger falls back to the default.
		PreferencesUtil.setValue(project, PreferencesUtil.SAVE_MODE, "EVERY_HOUR"); //$NON-NLS-1$
		assertEquals(UploadTrigger.getDefault(), RemoteProject.Factory.getInstance(project).getUploadTrigger());
	}

	@Test
	public void phpServerDefaults() throws Exception {
		IProject project = Fixtures.project("php"); //$NON-NLS-1$
		IHost host = Fixtures.host("phpserver", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		ProjectHelper.setDefaultServer(project, host, new URL("http://phpserver:8080/app/index.php")); //$NON-NLS-1$
		Server server = ServersManager.getServer("phpserver"); //$NON-NLS-1$
		assertEquals("http://phpserver:8080/", server.getBaseURL()); //$NON-NLS-1$
		// A second call for the same host adds no server, so the count stays one.
		ProjectHelper.setDefaultServer(project, host, new URL("https://phpserver/")); //$NON-NLS-1$
		assertEquals(1, ServersManager.getServers().length);
		IEclipsePreferences servers = new ProjectScope(project).getNode(ServersManager.NODE_QUALIFIER);
		// The project's default server is stored under the host name.
		assertEquals("phpserver", servers.get(ServersManager.DEFAULT_SERVER_PREFERENCES_KEY, null)); //$NON-NLS-1$

		// Setting a base path also turns on project-specific PHP debug settings.
		ProjectHelper.setDefaultBasePath(project, new Path("/app")); //$NON-NLS-1$
		IEclipsePreferences php = new ProjectScope(project).getNode("org.eclipse.php.debug.core"); //$NON-NLS-1$
		assertEquals("true", php.get("enableProjectSettings", null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("/app", php.get("DefaultProjectBasePath", null)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void projectQueriesAndRegistry() throws Exception {
		IProject onSave = Fixtures.project("queryOnSave"); //$NON-NLS-1$
		IProject onRun = Fixtures.project("queryOnRun"); //$NON-NLS-1$
		IProject plain = Fixtures.project("queryPlain"); //$NON-NLS-1$
		// onSave has a remote host, onRun has none, and plain has no saved settings.
		Fixtures.settings(onSave, Fixtures.host("elsewhere", "/"), null, UploadTrigger.ON_SAVE); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.settings(onRun, null, null, UploadTrigger.ON_RUN);
		// Both triggered projects are listed in this order, and only the on-save one is in the
		// on-save list.
		assertArrayEquals(new IProject[] { onRun, onSave }, ProjectHelper.getAutomaticallyUploadedProjects());
		assertEquals(List.of(onSave), ProjectHelper.getOnSaveUploadedProjects());
		// A project without saved settings has no remote project.
		assertNull(ProjectHelper.getRemoteProject(plain));
		assertEquals(onRun, ProjectHelper.getRemoteProject(onRun).getProject());

		// registerProject takes only on-save projects; the other two are ignored.
		RemoteProjectEventManager.registerProject(onRun);
		RemoteProjectEventManager.registerProject(plain);
		RemoteProjectEventManager.registerProject(onSave);
		assertFalse(RemoteProjectEventManager.isRegistered(onRun) || RemoteProjectEventManager.isRegistered(plain));
		assertTrue(RemoteProjectEventManager.isRegistered(onSave));
		RemoteProjectEventManager.unregisterProject(onSave);
		assertFalse(RemoteProjectEventManager.isRegistered(onSave));
		// Refreshing rebuilds the registry from the saved triggers, so onSave returns.
		RemoteProjectEventManager.refreshProjectRegistry();
		assertTrue(RemoteProjectEventManager.isRegistered(onSave));

		// After the switch to MANUALLY, a refresh drops onSave and no project uploads on save.
		ProjectHelper.setManuallyUploadTrigger(onSave);
		assertEquals(UploadTrigger.MANUALLY, RemoteProject.Factory.getInstance(onSave).getUploadTrigger());
		RemoteProjectEventManager.refreshProjectRegistry();
		assertFalse(RemoteProjectEventManager.isRegistered(onSave));
		assertTrue(ProjectHelper.getOnSaveUploadedProjects().isEmpty());
	}
}
