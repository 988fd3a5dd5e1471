/*
 * Stand-in for RSE's PropertySet: a named set of properties kept in memory.
 */
package org.eclipse.rse.core.model;

import java.util.HashMap;
import java.util.Map;

public class PropertySet implements IPropertySet {

	private final String name;
	private final Map<String, String> properties = new HashMap<String, String>();

	public PropertySet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized IProperty getProperty(String key) {
		final String value = properties.get(key);
		if (value == null) {
			return null;
		}
		// Each call makes a new value-only IProperty, unlike RSE, which returns the stored one.
		return new IProperty() {
			public String getValue() {
				return value;
			}
		};
	}

	public synchronized String getPropertyValue(String key) {
		return properties.get(key);
	}

	public synchronized IProperty addProperty(String key, String value) {
		properties.put(key, value);
		return getProperty(key);
	}
}
