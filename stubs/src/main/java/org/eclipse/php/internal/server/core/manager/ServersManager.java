/*
 * Stand-in for PDT's ServersManager: an in-memory list of PHP servers; the
 * default server of a project is recorded by name in the project's
 * preferences.
 */
package org.eclipse.php.internal.server.core.manager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.php.internal.server.core.Server;
import org.osgi.service.prefs.BackingStoreException;

public class ServersManager {

	public static final String NODE_QUALIFIER = "org.eclipse.php.server.core"; //$NON-NLS-1$
	public static final String DEFAULT_SERVER_PREFERENCES_KEY = "defaultPHPServer"; //$NON-NLS-1$

	private static final List<Server> servers = new ArrayList<Server>();

	public static synchronized Server[] getServers() {
		return servers.toArray(new Server[servers.size()]);
	}

	public static synchronized Server getServer(String name) {
		for (Server server : servers) {
			if (server.getName().equals(name)) {
				return server;
			}
		}
		return null;
	}

	public static Server createServer(String name, String baseURL) {
		return new Server(name, baseURL);
	}

	public static synchronized void addServer(Server server) {
		servers.add(server);
	}

	/**
	 * Unlike PDT, whose save stores the server list in preferences, nothing here outlives the
	 * session.
	 */
	public static void save() {
		// the servers are kept in memory only
	}

	public static void setDefaultServer(IProject project, Server server) {
		IEclipsePreferences node = new ProjectScope(project).getNode(NODE_QUALIFIER);
		node.put(DEFAULT_SERVER_PREFERENCES_KEY, server.getName());
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
