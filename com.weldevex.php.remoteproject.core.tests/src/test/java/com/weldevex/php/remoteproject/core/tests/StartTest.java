/*
 * Restarting the core bundle registers, from saved settings, the projects that upload on save, and
 * leaves the others unregistered.
 */
package com.weldevex.php.remoteproject.core.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevex.php.remoteproject.core.Activator;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.core.events.RemoteProjectEventManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The runtime starts the bundle, which watches the on-save projects. */
public class StartTest {

	@After
	public void tearDown() throws Exception {
		Fixtures.deleteProjects();
	}

	@Test
	public void startRegistersTheProjectsThatUploadOnSave() throws Exception {
		IProject onSave = Fixtures.project("onSave"); //$NON-NLS-1$
		IProject manual = Fixtures.project("manual"); //$NON-NLS-1$
		Fixtures.settings(onSave, Fixtures.host("elsewhere", "/"), null, UploadTrigger.ON_SAVE); //$NON-NLS-1$ //$NON-NLS-2$
		Fixtures.settings(manual, null, null, UploadTrigger.MANUALLY);
		// Unregistering first means only the restart can bring onSave back.
		RemoteProjectEventManager.unregisterProject(onSave);
		assertFalse(RemoteProjectEventManager.isRegistered(onSave));

		Bundle bundle = Platform.getBundle(Activator.getId());
		// Stopping and starting the bundle runs its start-up again, which rebuilds the registry.
		bundle.stop();
		bundle.start();

		assertTrue(RemoteProjectEventManager.isRegistered(onSave));
		assertFalse(RemoteProjectEventManager.isRegistered(manual));
	}
}
