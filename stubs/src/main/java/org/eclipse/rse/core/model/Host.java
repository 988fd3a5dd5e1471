/*
 * Stand-in for RSE's Host: a host whose one connector service connects to this
 * machine and whose one subsystem is a file service on this machine's file
 * system.
 */
package org.eclipse.rse.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.rse.core.subsystems.AuthenticatingConnectorService;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.services.files.LocalFileService;
import org.eclipse.rse.subsystems.files.core.servicesubsystem.IFileServiceSubSystem;

/**
 * Every host here works on this machine's files through LocalFileService and connects only to
 * local names, unlike RSE, where the host's system type and subsystems choose its services.
 */
public class Host implements IHost {

	private final String aliasName;
	private final String hostName;
	private final Map<String, IPropertySet> propertySets = new LinkedHashMap<String, IPropertySet>();
	private final IConnectorService connectorService;
	private final ISubSystem fileSubSystem;

	public Host(String aliasName, String hostName) {
		this.aliasName = aliasName;
		this.hostName = hostName;
		connectorService = new AuthenticatingConnectorService(this);
		final IFileService fileService = new LocalFileService();
		fileSubSystem = new IFileServiceSubSystem() {
			public Class<?> getServiceType() {
				return IFileService.class;
			}

			public IFileService getFileService() {
				return fileService;
			}
		};
	}

	public String getAliasName() {
		return aliasName;
	}

	public String getHostName() {
		return hostName;
	}

	public IConnectorService[] getConnectorServices() {
		return new IConnectorService[] { connectorService };
	}

	public ISubSystem[] getSubSystems() {
		return new ISubSystem[] { fileSubSystem };
	}

	public synchronized IPropertySet getPropertySet(String name) {
		return propertySets.get(name);
	}

	public synchronized void addPropertySet(IPropertySet set) {
		propertySets.put(set.getName(), set);
	}
}
