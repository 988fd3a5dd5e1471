/*
 * Eclipse plug-in activator: start records the running instance, then refreshes the registry of
 * projects watched for upload on save, and stop clears the instance again; error logging goes
 * through that instance.
 */
package com.weldevex.php.remoteproject.core;

import com.weldevex.php.remoteproject.core.events.RemoteProjectEventManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends Plugin {

	private static final String PLUGIN_ID = "com.weldevex.php.remoteproject.core"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is set before the refresh, so errors logged while the registry is refreshed
		// reach the log.
		plugin = this;
		// watch the projects that are set to upload on save
		RemoteProjectEventManager.refreshProjectRegistry();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static String getId() {
		return PLUGIN_ID;
	}

	public static void logError(Throwable e) {
		logError(e.getMessage(), e);
	}

	public static void logError(String message, Throwable e) {
		// Before start or after stop the instance is null and the error is dropped without being
		// logged.
		if (plugin != null) {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
		}
	}
}
