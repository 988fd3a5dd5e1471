/*
 * Builds an in-memory tree that mirrors an Eclipse workspace project. The constructor wraps the
 * project as the root node and eagerly walks every container with members(), recursing into each
 * subfolder, so the full tree exists before getRoot is used. Lookups by path then walk that tree
 * one segment at a time.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

import com.weldevex.php.remoteproject.core.Activator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class LocalResourceModel implements IResourceModel {

	private IResourceNode root = null;

	public IResourceNode getRoot() {
		return root;
	}
	
	public LocalResourceModel(IProject project) {
		root=new LocalResourceNode(null,project);
		appendChildren(root, new NullProgressMonitor(),true);
	}

	public IResourceNode appendChildren(IResourceNode parent, IProgressMonitor pm, boolean deep) {
		LocalResourceNode localNode = (LocalResourceNode) parent;
		IResource res = localNode.getResource();
		// If members() throws, the error is logged and this node gets no children. The deep flag
		// is not consulted.
		if (localNode.isDirectory()) {
			IContainer container = (IContainer) res;
			try {
				IResource[] children = container.members();
				IResourceNode[] nodes = new IResourceNode[children.length];
				for (int i = 0; i < nodes.length; i++) {
					nodes[i] = new LocalResourceNode(localNode, children[i]);
					if(nodes[i].isDirectory()){
						appendChildren(nodes[i], pm, true);
					}
				}
				localNode.setChildren(nodes);
				return parent;
			} catch (CoreException e) {
				Activator.logError(e);
			}
		}
		return parent;
	}

	public IResourceNode getNode(IPath path) {
		IResourceNode childNode = root;
		// The first segment is skipped. For example, "p/src/a.php" is matched as src, then a.php,
		// ignoring case. An unmatched last segment yields null.
		path = path.removeFirstSegments(1);
		for (String segment : path.segments()) {
			childNode = findNode(childNode, segment);
		}
		return childNode;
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
	

	
}
