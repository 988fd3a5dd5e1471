package com.weldevex.php.remoteproject.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.core.connection.ConnectionTypeConstants;
import com.weldevex.php.remoteproject.core.exceptions.RemoteProjectException;
import com.weldevex.php.remoteproject.internal.core.connection.RemoteConnectionProfile;
import com.weldevex.php.remoteproject.internal.core.connection.RemoteConnectionRunnable;
import com.weldevex.php.remoteproject.internal.core.resource.transfer.UploadManager;
import com.weldevex.php.remoteproject.internal.core.utils.RSEUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.services.files.IFileService;
import org.junit.After;
import org.junit.Test;

/** Manual upload of resources, connection, hosts. */
public class RemoteConnectionTest {

	private final NullProgressMonitor monitor = new NullProgressMonitor();

	@After
	public void tearDown() throws Exception {
		Fixtures.deleteProjects();
	}

	@Test
	public void selectedResourcesAreUploaded() throws Exception {
		IProject project = Fixtures.project("manualUpload"); //$NON-NLS-1$
		File remote = Files.createTempDirectory("remote").toFile(); //$NON-NLS-1$
		// MANUALLY means only the explicit upload call below transfers anything.
		IRemoteProject rp = Fixtures.settings(project, Fixtures.host("localhost", remote.getPath()), null, //$NON-NLS-1$
				UploadTrigger.MANUALLY);
		IFolder lib = project.getFolder("lib"); //$NON-NLS-1$
		lib.create(true, true, null);
		// The folder lib and both files are passed together, and the summary below counts two
		// files.
		IResource[] resources = { lib, Fixtures.write(project, "lib/util.php", "util"), //$NON-NLS-1$ //$NON-NLS-2$
				Fixtures.write(project, "index.php", "index") }; //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.LINES.clear();
		new RemoteConnectionProfile().upload(rp, resources, monitor);
		Fixtures.join();
		assertEquals("util", Fixtures.read(new File(remote, "www/lib/util.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("index", Fixtures.read(new File(remote, "www/index.php"))); //$NON-NLS-1$ //$NON-NLS-2$
		String lines = Fixtures.LINES.toString();
		// The console names the source relative to the project and the target as a full path under
		// the remote upload folder.
		assertTrue(lines, lines.contains("Uploaded lib/util.php to " + remote + "/www/lib/util.php")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(lines, lines.contains("[2] files were uploaded")); //$NON-NLS-1$

		// A host named elsewhere makes the next upload throw a RemoteProjectException whose
		// message names that host.
		rp.setRemoteHost(Fixtures.host("elsewhere", remote.getPath())); //$NON-NLS-1$
		try {
			new RemoteConnectionProfile().upload(rp, resources, monitor);
			throw new AssertionError("uploaded to another machine"); //$NON-NLS-1$
		} catch (RemoteProjectException expected) {
			assertTrue(expected.getMessage().contains("elsewhere")); //$NON-NLS-1$
		}
	}

	@Test
	public void connectionsAndRemoteDeletion() throws Exception {
		File remote = Files.createTempDirectory("remote").toFile(); //$NON-NLS-1$
		// www exists so that targetPathExist can answer true for it below.
		new File(remote, "www").mkdir(); //$NON-NLS-1$
		IHost host = Fixtures.host("localhost", remote.getPath()); //$NON-NLS-1$
		RemoteConnectionProfile profile = new RemoteConnectionProfile();
		// connect and disconnect work on the host set here.
		profile.setHost(host);
		// The host's first connector service shows whether the profile is connected.
		IConnectorService connector = host.getConnectorServices()[0];
		profile.connect(monitor);
		assertTrue(connector.isConnected());
		profile.disconnect(monitor);
		assertFalse(connector.isConnected());
		// Paths are resolved against the host's initial directory, so www means the temporary
		// folder's www; the check also works after disconnect.
		assertTrue(profile.targetPathExist(monitor, new Path("www"))); //$NON-NLS-1$
		assertFalse(profile.targetPathExist(monitor, new Path("missing"))); //$NON-NLS-1$

		RemoteConnectionRunnable runnable = new RemoteConnectionRunnable(host);
		runnable.run(monitor);
		assertEquals("Connection Succeded!", runnable.getReturnMessage()); //$NON-NLS-1$
		assertNull(runnable.getException());
		// A host named elsewhere fails to connect: the message starts with Connection Failed: [
		// and the exception is kept.
		runnable = new RemoteConnectionRunnable(Fixtures.host("elsewhere", "/")); //$NON-NLS-1$ //$NON-NLS-2$
		runnable.run(monitor);
		assertTrue(runnable.getReturnMessage().startsWith("Connection Failed: [")); //$NON-NLS-1$
		assertNotNull(runnable.getException());

		IProject project = Fixtures.project("remoteDeletion"); //$NON-NLS-1$
		IRemoteProject rp = Fixtures.settings(project, host, null, UploadTrigger.MANUALLY);
		IFile file = Fixtures.write(project, "gone.php", "gone"); //$NON-NLS-1$ //$NON-NLS-2$
		// The remote copy is written directly as a single byte, so only the deletion below can
		// remove it.
		Files.write(new File(remote, "www/gone.php").toPath(), new byte[1]); //$NON-NLS-1$
		List<IResourceDelta> removed = new ArrayList<IResourceDelta>();
		// findMember picks the deleted file's own delta out of each event.
		IResourceChangeListener listener = event -> removed.add(event.getDelta().findMember(file.getFullPath()));
		// The listener is registered only around the delete, so removed holds just the delta from
		// that change.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
		file.delete(true, null);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		// deleteRemoteFiles removes www/gone.php on the host for the removed delta.
		new UploadManager(rp).deleteRemoteFiles(removed.toArray(new IResourceDelta[1]));
		assertFalse(new File(remote, "www/gone.php").exists()); //$NON-NLS-1$
	}

	@Test
	public void hostsAreKeptInTheRegistry() throws Exception {
		IRSESystemType ssh = RSEUtil.getSystemType(ConnectionTypeConstants.RSE_SYSTEMTYPE_SSH);
		// Looking a system type up by its label returns the same instance.
		assertSame(ssh, RSEUtil.getSystemTypeByAlias(ssh.getLabel()));
		IHost host = RSEUtil.createHost("hoststest", ssh); //$NON-NLS-1$
		assertTrue(List.of(RSEUtil.getAllHosts()).contains(host) && RSEUtil.hostExist(host));
		assertSame(host, RSEUtil.getHostAliasName("hoststest")); //$NON-NLS-1$
		// An empty alias finds no host.
		assertNull(RSEUtil.getHostAliasName("")); //$NON-NLS-1$

		RSEUtil.createGUIDPropSet(host);
		String guid = RSEUtil.extractHostGUID(host);
		// A second call keeps the first GUID, since the host is still found by that GUID below.
		RSEUtil.createGUIDPropSet(host);
		assertSame(host, RSEUtil.getHost(guid, null));
		// With an empty GUID, getHost answers the fallback host it is given, or null without one.
		assertSame(host, RSEUtil.getHost("", host)); //$NON-NLS-1$
		assertNull(RSEUtil.getHost("", null)); //$NON-NLS-1$

		// A host with no initial directory set reports /.
		assertEquals("/", RSEUtil.getInitialDirectory(host)); //$NON-NLS-1$
		RSEUtil.setInitialDirectory(host, "/srv"); //$NON-NLS-1$
		assertEquals("/srv", RSEUtil.getInitialDirectory(host)); //$NON-NLS-1$
		RSEUtil.setProperty("php", "version", host, "8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("8", RSEUtil.getProperty("php", "version", host)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A missing key yields an empty string, not null.
		assertEquals("", RSEUtil.getProperty("php", "missing", host)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		File remote = Files.createTempDirectory("remote").toFile(); //$NON-NLS-1$
		IFileService files = RSEUtil.getFileService(host);
		assertTrue(RSEUtil.createHirarchy(files, remote + "/a/b", monitor)); //$NON-NLS-1$
		assertTrue(new File(remote, "a/b").isDirectory()); //$NON-NLS-1$
		// createHirarchy creates the missing levels, and answers false when the folder already
		// exists.
		assertFalse(RSEUtil.createHirarchy(files, remote + "/a/b", monitor)); //$NON-NLS-1$

		IHost local = Fixtures.host("localhost", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		RSEUtil.connectToHost(local, false);
		assertTrue(local.getConnectorServices()[0].isConnected());
		// deleteHost takes the host out of the registry.
		RSEUtil.deleteHost(host);
		assertFalse(RSEUtil.hostExist(host));
	}
}
