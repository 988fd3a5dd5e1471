/*
 * Resource-delta visitor that groups, by project, the deltas worth syncing: files added, removed
 * or with changed content, and folders added or removed. After a delta tree has been walked with
 * it, callers read the projects and then each project's list of deltas.
 */
package com.weldevex.php.remoteproject.core.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

/**
 * Collects, per project, the deltas of the files that were added, removed or
 * whose content changed, and of the folders that were added or removed.
 */
class ChangedFilesVisitor implements IResourceDeltaVisitor {

	/**
	 * LinkedHashMap keeps projects in the order their first matching delta was visited.
	 */
	private Map<IProject, List<IResourceDelta>> changes = new LinkedHashMap<IProject, List<IResourceDelta>>();

	@Override
	public boolean visit(IResourceDelta delta) {
		IResource resource = delta.getResource();
		int kind = delta.getKind();
		boolean addedOrRemoved = kind == IResourceDelta.ADDED
				|| kind == IResourceDelta.REMOVED;
		boolean contentChanged = kind == IResourceDelta.CHANGED
				&& (delta.getFlags() & IResourceDelta.CONTENT) != 0;
		// A file delta of kind CHANGED whose flags lack CONTENT (say, only markers changed) is
		// skipped, as is any CHANGED folder.
		if ((resource.getType() == IResource.FILE && (addedOrRemoved || contentChanged))
				|| (resource.getType() == IResource.FOLDER && addedOrRemoved)) {
			IProject project = resource.getProject();
			if (!changes.containsKey(project)) {
				changes.put(project, new ArrayList<IResourceDelta>());
			}
			changes.get(project).add(delta);
		}
		// Returning true descends into children, so files under a changed folder are still
		// reached.
		return true;
	}

	public Set<IProject> getAllProjects() {
		return changes.keySet();
	}

	public List<IResourceDelta> getChangedFiles(IProject project) {
		List<IResourceDelta> result = changes.get(project);
		// A project with no recorded deltas gets a fresh empty list, which is not stored in the
		// map.
		return result != null ? result : new ArrayList<IResourceDelta>();
	}
}
