/*
 * Extension callback that receives a project and its filtered change deltas once a transfer has
 * been started.
 */
package com.weldevex.php.remoteproject.core.events;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;

public interface IAdditionalAction {
	public void performAction(IProject project, IResourceDelta[] changedFiles);
}
