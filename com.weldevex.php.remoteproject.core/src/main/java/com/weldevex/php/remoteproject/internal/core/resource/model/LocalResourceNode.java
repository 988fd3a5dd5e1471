/*
 * Wraps one workspace resource as a tree node: containers count as directories, the name and paths
 * come straight from the resource, and the root-relative path equals the project-relative path.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class LocalResourceNode extends AbstractResourceNode{

	private IResource resource;

	public LocalResourceNode(IResourceNode parent, IResource resource) {
		super(parent);
		this.resource=resource;
	}

	public boolean isDirectory() {
		return resource instanceof IContainer;
	}

	public IPath getName() {
		return new Path(resource.getName());
	}

	public IPath getRelativePath() {
		return resource.getProjectRelativePath();
	}
	
	public IPath getRootRelativePath() {
		return getRelativePath();
	}
	
	/**
	 * Two nodes are equal when they wrap equal resources, whatever their selection or exclusion
	 * flags.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof LocalResourceNode){
			LocalResourceNode node=(LocalResourceNode) obj;
			return getResource().equals(node.getResource());
		}
		return false;
	}

	public IResource getResource() {
		return resource;
	}
	
	/**
	 * Always reported as expanded, because the local tree is built fully up front.
	 */
	@Override
	public boolean isExpanded() {
		return true;
	}

}
