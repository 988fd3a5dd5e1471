/*
 * Records each performAction call in two public, synchronized lists for tests to read: the
 * project, and every delta passed, in call order.
 */
package com.weldevex.php.remoteproject.core.tests;

import com.weldevex.php.remoteproject.core.events.IAdditionalAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;

/** An additional action that this fragment contributes, as another plug-in would: records its calls. */
public class RecordingAction implements IAdditionalAction {

	/**
	 * Nothing here clears either list, so entries pile up across calls until a test clears them.
	 */
	public static final List<IResourceDelta> CHANGES = Collections.synchronizedList(new ArrayList<IResourceDelta>());
	public static final List<IProject> PROJECTS = Collections.synchronizedList(new ArrayList<IProject>());

	public void performAction(IProject project, IResourceDelta[] changedFiles) {
		PROJECTS.add(project);
		Collections.addAll(CHANGES, changedFiles);
	}
}
