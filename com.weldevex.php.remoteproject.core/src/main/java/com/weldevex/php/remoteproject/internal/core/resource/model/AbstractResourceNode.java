/*
 * Implements the tree bookkeeping shared by local and remote resource nodes: the parent link, the
 * child array, and the selected, grayed, expanded and excluded flags. Subclasses supply the name,
 * the paths and the directory test. Filtered child queries build new arrays. Visitor traversal
 * descends only into directory children. Recursive selection pushes a flag down the tree, then
 * derives each parent's grayed state from its children on the way back up.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResourceNode implements IResourceNode {

	/**
	 * Shared empty array returned while no children have been set, so callers can iterate without
	 * a null check.
	 */
	private static final IResourceNode[] EMPTY_DIR = new IResourceNode[0];
	private IResourceNode parent;
	private IResourceNode[] children;
	private boolean selected;
	private boolean grayed;
	private boolean expanded;
	private boolean excluded;

	public AbstractResourceNode(final IResourceNode parent) {
		this.parent = parent;
	}

	public void setChildren(IResourceNode[] children) {
		this.children = children;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Calls preVisit, then visit. Only a true result descends, and only into directory children,
	 * so file nodes are never passed to the visitor. postVisit runs even when visit returns false.
	 */
	public void accept(IResourceNodeVisitor visitor) {
		visitor.preVisit(this);
		boolean visit = visitor.visit(this);
		if (visit) {
			IResourceNode[] directories = getDirectoriesOnly();
			for (IResourceNode resourceNode : directories) {
				resourceNode.accept(visitor);
			}
		}
		visitor.postVisit(this);
	}

	public boolean hasChildren() {
		if (children == null || children.length <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public IResourceNode[] getChildren() {
		if (children == null) {
			return EMPTY_DIR;
		}
		return children;
	}

	public IResourceNode[] getChildern(IResourceNodeFilter filter) {
		IResourceNode[] children = getChildren();
		List<IResourceNode> list = new ArrayList<IResourceNode>();
		for (IResourceNode resourceNode : children) {
			if (filter.match(resourceNode)) {
				list.add(resourceNode);
			}
		}
		return list.toArray(new IResourceNode[list.size()]);

	}

	public IResourceNode[] getFilesOnly() {
		return getChildern(new IResourceNodeFilter() {
			public boolean match(IResourceNode node) {
				return !node.isDirectory();
			}
		});
	}

	public IResourceNode[] getDirectoriesOnly() {
		return getChildern(new IResourceNodeFilter() {
			public boolean match(IResourceNode node) {
				return node.isDirectory();
			}
		});
	}

	public IResourceNode getParent() {
		return parent;
	}

	public void setSelected(boolean selected, boolean recursively) {
		this.selected = selected;
		if (recursively) {
			IResourceNode[] children = getChildren();
			if (children != null && children.length > 0) {

			    // Excluded children are dropped from both counts. Example: three children, one
			    // excluded, two selected with one of them grayed, gives 2 == 2, so this node is
			    // grayed. One of two selected also makes it grayed. None selected clears both this
			    // node's grayed and selected flags.
			    int selectedCounter=children.length;
				int allChildrenCounter = children.length;
				int grayedCounter = 0;
				
				for (IResourceNode child : children) {
					child.setSelected(selected, recursively);
					if(child.isExcluded()){
						allChildrenCounter--;
						selectedCounter--;
						continue;
					}
					if(!child.isSelected()){
						selectedCounter--;
						continue;
					}
					if(child.isGrayed()){
						grayedCounter++;
					}
				}
				
				if(selectedCounter==allChildrenCounter){
					setGrayed(grayedCounter!=0);
				}else if( selectedCounter >0){
					setGrayed(true);
				}else{
					setGrayed(false);
					this.setSelected(false,false);
				}
			}
		}

	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public boolean isRoot() {
		if (getParent() == null) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return getRelativePath().toString();
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public void setGrayed(boolean grayed) {
		this.grayed=grayed;
	}

	public boolean isGrayed() {
		return this.grayed;
	}
}
