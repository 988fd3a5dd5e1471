/*
 * Contract for one node in a local or remote resource tree. It covers child access and filtering,
 * visitor traversal, path queries, and the selected, grayed, expanded and excluded flags.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;

import org.eclipse.core.runtime.IPath;

public interface IResourceNode{

    public void setChildren(IResourceNode[] children);

    public void setExpanded(boolean expanded);

    public boolean isDirectory();

    public void accept(IResourceNodeVisitor visitor);

    public boolean hasChildren();

    public IResourceNode[] getChildren();

    public IResourceNode[] getChildern(IResourceNodeFilter filter);

    public IResourceNode[] getFilesOnly();

    public IResourceNode[] getDirectoriesOnly();

    public IResourceNode getParent();

    public IPath getName();

    public IPath getRelativePath();
    
    /**
     * Remote nodes leave the root's own name out of this path, while local nodes return the
     * project-relative path here.
     */
    public IPath getRootRelativePath();

    public boolean isRoot();

    public void setSelected(boolean selected, boolean recursively);

    public boolean isSelected();

    public boolean isExpanded();

    public void setExcluded(boolean excluded);

    public boolean isExcluded();

	public boolean isGrayed();

	public void setGrayed(boolean grayed);

}
