/*
 * Stand-in for RSE's IProperty: one property of a property set.
 */
package org.eclipse.rse.core.model;

public interface IProperty {

	String getValue();
}
