/*
 * Builds a lazily expanded tree of a remote directory through an RSE file service. The constructor
 * creates a two-level root from the initial and selected directories and lists only that root's
 * immediate entries. appendChildren must be called again with true on a directory node to list its
 * contents. Each listed child inherits the parent's selection, and the progress monitor shows the
 * path being listed and can stop a listing part way.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

import com.weldevex.php.remoteproject.core.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.services.files.IHostFile;

public class ResourceModel implements IResourceModel {

	private static final String RESOLVE_DIRECTORY_STRUCTURE = "Resolving directory structure ";
	private final IPath initialDirectory;
	private final IPath applicationDirectory;
	private final IPath selectedDirectory;
	private final IFileService fileService;
	private IResourceNode root = null;

	public IResourceNode getRoot() {
		return root;
	}
	
	public IPath getRootDirectory() {
		return initialDirectory.append(applicationDirectory);
	}
	
	public ResourceModel(final IFileService fileService,
			final IPath initialDirectory, final IPath applicationDirectory,
			IPath selectedDirectory,IProgressMonitor pm) {
		this.initialDirectory = initialDirectory;
		this.applicationDirectory=applicationDirectory;
		this.selectedDirectory=selectedDirectory;
		this.fileService = fileService;
		snapshootResource(pm);
	}

	public IResourceNode appendChildren(IResourceNode parent,
			IProgressMonitor pm, boolean addChildren) {
		// The listing path is the full chain of node names. For example, initial "/var/www" and
		// selected "app" give "/var/www/app".
		String fullpath = parent.getRelativePath().toString();
		List<IResourceNode> children = new ArrayList<IResourceNode>();
		pm.subTask(fullpath);
		try {
			if (addChildren) {
				parent.setExpanded(true);
				IHostFile[] files = fileService.list(fullpath, null, 0, pm);
				for (IHostFile f : files) {
					IResourceNode r = createProxyInstance(parent, f, pm);
					r.setSelected(parent.isSelected(), true);
					children.add(r);
					// On cancel, the children gathered so far are dropped and the parent is marked
					// not expanded, so the same directory can be listed again later.
					if (pm.isCanceled()) {
						parent.setExpanded(false);
						return parent;
					}
				}
			}

			// An empty listing leaves any earlier children in place rather than clearing them.
			if (children.size() != 0) {
				parent.setChildren(children.toArray(new IResourceNode[children
						.size()]));
			}
		} catch (SystemMessageException e) {
			Activator.logError(e);
			parent.setExpanded(false);
		}
		return parent;
	}

	public IResourceNode getNode(IPath path) {
		IResourceNode childNode = root;
		path = path.removeFirstSegments(1);
		for (String segment : path.segments()) {
			childNode = findNode(childNode, segment);
		}
		return childNode;
	}

	public IPath getInitialDirectory() {
		return initialDirectory;
	}

	private IResourceNode createProxyInstance(IResourceNode parent,
			IHostFile f, IProgressMonitor pm) {
		IResourceNode result;
		if (f.isDirectory()) {
			IResourceNode directory = createDirectory(parent, new Path(
					f.getName()));
			// Subdirectories are created without listing their contents, so they stay unexpanded
			// until appendChildren is called on them with true.
			result = appendChildren(directory, pm, false);
		} else {
			result = new ResourceNode(parent, false, new Path(f.getName()));
		}
		return result;
	}

	private IResourceNode createDirectory(IResourceNode parent,
			IPath directoryName) {
		return new ResourceNode(parent, directoryName);
	}

	private IResourceNode findNode(IResourceNode parentNode, String segment) {
		for (IResourceNode rn : parentNode.getChildren()) {
			String name = rn.getName().lastSegment();
			if (name.equalsIgnoreCase(segment)) {
				return rn;
			}
		}
		return null;
	}

	private void snapshootResource(IProgressMonitor pm) {
		IResourceNode rootResource = createDirectory(
				createDirectory(null, initialDirectory), selectedDirectory);
		// The newly built root has no children yet, so the task begins with zero total work.
		int i = rootResource.getChildren().length;
		pm.beginTask(RESOLVE_DIRECTORY_STRUCTURE, i);
		root=appendChildren(rootResource, pm, true);
	}

}
