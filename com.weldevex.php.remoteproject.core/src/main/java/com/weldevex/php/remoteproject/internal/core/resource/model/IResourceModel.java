/*
 * Tree of resource nodes with a root, on-demand child loading under a progress monitor, and lookup
 * by path.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IResourceModel {
	IResourceNode getRoot();

	IResourceNode appendChildren(IResourceNode parent, IProgressMonitor pm, boolean deep);

	IResourceNode getNode(IPath relativePath);
}
