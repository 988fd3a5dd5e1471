/*
 * Predicate that picks which child nodes a filtered query returns.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

public interface IResourceNodeFilter {
	public boolean match(IResourceNode node);
}
