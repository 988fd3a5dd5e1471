/*
 * Stand-in for RSE's RSECorePlugin: gives the registries of system types and
 * of hosts. The hosts are kept in memory; their remote machine is this
 * machine, as an SSH connection to localhost would see it.
 */
package org.eclipse.rse.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rse.core.model.Host;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemRegistry;

public class RSECorePlugin {

	private static final IRSESystemType SSH = new IRSESystemType() {
		public String getId() {
			return "org.eclipse.rse.systemtype.ssh"; //$NON-NLS-1$
		}

		public String getLabel() {
			return "SSH Only"; //$NON-NLS-1$
		}
	};

	private static final IRSECoreRegistry CORE_REGISTRY = new IRSECoreRegistry() {
		public IRSESystemType[] getSystemTypes() {
			return new IRSESystemType[] { SSH };
		}
	};

	private static final ISystemRegistry SYSTEM_REGISTRY = new ISystemRegistry() {
		private final List<IHost> hosts = new ArrayList<IHost>();

		public synchronized IHost[] getHosts() {
			return hosts.toArray(new IHost[hosts.size()]);
		}

		public synchronized IHost createHost(IRSESystemType systemType, String aliasName, String hostName,
				String description) {
			IHost host = new Host(aliasName, hostName);
			hosts.add(host);
			return host;
		}

		public void setHostOffline(IHost host, boolean offline) {
		}

		public synchronized void deleteHost(IHost host) {
			hosts.remove(host);
		}

		public void saveHost(IHost host) {
		}

		public void save() {
		}
	};

	public static IRSECoreRegistry getTheCoreRegistry() {
		return CORE_REGISTRY;
	}

	public static ISystemRegistry getTheSystemRegistry() {
		return SYSTEM_REGISTRY;
	}
}
