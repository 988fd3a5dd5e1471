package com.weldevex.php.remoteproject.core.events;

import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Registry class that tracks which projects should be monitored for changes.
 */
public class RemoteProjectEventManager {

	/**
	 * A single workspace listener is shared by all registered projects; the field is null while
	 * stopped.
	 */
	private static IResourceChangeListener listener = null;
	/**
	 * Projects uploaded on save; each call on the list is synchronized on its own.
	 */
	private static List<IProject> registry = Collections
			.synchronizedList(new ArrayList<IProject>());

	/**
	 * Whenever a project configuration is an on Save Upload project, this
	 * project gets added to the listener list for events.
	 * 
	 * The listener is started when the first project is registered.
	 */
	public static void registerProject(IProject rp) {
		if (ProjectHelper.isUploadEnabled(rp)
				&& ProjectHelper.isOnSaveUploaded(rp)) {
			if (registry.contains(rp)) {
				return;
			}
			registry.add(rp);
			// A size of one means this was the first project, so the listener starts now.
			if (registry.size() == 1) {
				start();
			}
		}
	}

	/**
	 * Removes the project from the list of tracked projects.
	 * 
	 * If a last project is removed form the registry, then the listener is
	 * removed and no further upload on save are performed.
	 */
	public static void unregisterProject(IProject rp) {
		if (rp == null) {
			return;
		}
		if (registry.contains(rp)) {
			registry.remove(rp);
		}
		// Even a project that was never registered stops the listener when the registry is empty.
		if (registry.size() == 0) {
			stop();
		}
	}

	/**
	 * Once projects are registered the manager enables the listener to events.
	 */
	public static void start() {
		if (listener != null) {
			return;
		}
		listener = new RemoteProjectEvent();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(listener);
	}

	private static void stop() {
		if (listener == null) {
			return;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.removeResourceChangeListener(listener);
		listener = null;
	}

	/**
	 * Clearing may stop the listener; registering the first project starts a new
	 * RemoteProjectEvent, which reloads the additional actions.
	 */
	public static void refreshProjectRegistry() {
		clearRegistry();

		for (IProject p : ProjectHelper.getOnSaveUploadedProjects()) {
			if (!registry.contains(p)) {
				registerProject(p);
			}
		}
	}

	private static void clearRegistry() {
		// iterate over a copy, unregistering removes entries from the registry
		for (IProject p : new ArrayList<IProject>(registry)) {
			unregisterProject(p);
		}
	}

	public static boolean isRegistered(IProject p) {
		for (IProject item : registry) {
			if (item.equals(p)) {
				return true;
			}
		}
		return false;
	}
}
