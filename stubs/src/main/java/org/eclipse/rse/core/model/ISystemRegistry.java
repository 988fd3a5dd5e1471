/*
 * Stand-in for RSE's ISystemRegistry: the registry of the hosts (connections).
 */
package org.eclipse.rse.core.model;

import org.eclipse.rse.core.IRSESystemType;

public interface ISystemRegistry {

	IHost[] getHosts();

	IHost createHost(IRSESystemType systemType, String aliasName, String hostName, String description) throws Exception;

	void setHostOffline(IHost host, boolean offline);

	void deleteHost(IHost host);

	void saveHost(IHost host);

	void save();
}
