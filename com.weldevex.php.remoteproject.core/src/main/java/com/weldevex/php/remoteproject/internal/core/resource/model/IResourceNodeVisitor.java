/*
 * Declares three callbacks that implementations receive for a ResourceNode.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

public interface IResourceNodeVisitor {

	boolean visit(ResourceNode node);

	void postVisit(ResourceNode node);

	void preVisit(ResourceNode node);
}
