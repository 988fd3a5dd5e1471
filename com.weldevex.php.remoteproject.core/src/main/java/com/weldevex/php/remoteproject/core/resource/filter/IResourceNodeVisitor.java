/*
 * Declares a visitor over resource nodes, set up plainly or with include and exclude path lists,
 * with hooks before, at and after each node.
 */
package com.weldevex.php.remoteproject.core.resource.filter;

import com.weldevex.php.remoteproject.internal.core.resource.model.IResourceNode;

import org.eclipse.core.runtime.IPath;

public interface IResourceNodeVisitor {
	public void init();
	public void init(IPath[] inclPathList, IPath[] exclPathList);
	public void preVisit(IResourceNode node);
	public boolean visit(IResourceNode node);
	public void postVisit(IResourceNode node);
}
