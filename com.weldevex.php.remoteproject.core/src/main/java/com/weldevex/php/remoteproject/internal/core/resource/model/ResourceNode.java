/*
 * Tree node identified by a name path and a fixed directory flag, used for remote listings. Its
 * paths are derived by walking up the parent chain rather than stored.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ResourceNode extends AbstractResourceNode {

	private final IPath name;
	private Boolean directory;

	public ResourceNode(final IResourceNode parent, final Boolean isDirectory,
			final IPath name) {
		super(parent);
		this.name = name;
		this.directory = isDirectory;
	}

	public ResourceNode(final IResourceNode parent, final IPath name) {
		this(parent,true,name);
	}

	public boolean isDirectory() {
		return directory;
	}
	
	public IPath getName() {
		return name;
	}

	public IPath getRelativePath() {
		final IResourceNode parent = getParent();
		if (parent != null) {
			return parent.getRelativePath().append(getName());
		}
		return getName();
	}

	/**
	 * The root's own name is left out. With root "/var/www", child "app" and file "a.php", this
	 * gives "app/a.php", while getRelativePath gives "/var/www/app/a.php".
	 */
	public IPath getRootRelativePath() {
		IResourceNode parent = getParent();
		if (parent == null) {
			return new Path("");
		}
		IPath result = parent.getRootRelativePath();
		return result.append(getName());
	}
	
	/**
	 * Equality also depends on selection and on whether children are loaded, so two nodes can stop
	 * being equal after these change.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ResourceNode) {
			ResourceNode node = (ResourceNode) obj;
			if (isDirectory() == node.isDirectory()
					&& isRoot() == node.isRoot()
					&& hasChildren() == node.hasChildren()
					&& isSelected() == node.isSelected()
					&& toString().equals(node.toString())) {
				return true;
			}
			return false;
		}
		return false;

	}
}
