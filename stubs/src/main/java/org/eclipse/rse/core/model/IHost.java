/*
 * Stand-in for RSE's IHost: a remote system with its property sets, its
 * connector service and its subsystems.
 */
package org.eclipse.rse.core.model;

import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;

public interface IHost {

	String getAliasName();

	String getHostName();

	IConnectorService[] getConnectorServices();

	ISubSystem[] getSubSystems();

	IPropertySet getPropertySet(String name);

	/** Adds the set, in place of a set of the same name. */
	void addPropertySet(IPropertySet set);
}
