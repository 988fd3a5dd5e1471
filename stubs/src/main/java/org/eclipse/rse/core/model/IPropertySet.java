/*
 * Stand-in for RSE's IPropertySet: a named set of key/value properties.
 */
package org.eclipse.rse.core.model;

public interface IPropertySet {

	String getName();

	IProperty getProperty(String key);

	String getPropertyValue(String key);

	IProperty addProperty(String key, String value);
}
