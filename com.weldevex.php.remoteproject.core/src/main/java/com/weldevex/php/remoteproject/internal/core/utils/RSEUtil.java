/*
 * Static helpers over the RSE system registry that look up, create, delete and connect hosts, find
 * a host's file service and read or write named property sets stored on a host. A host keeps a
 * random UUID under a property set and property both named HOST_GUID. createGUIDPropSet adds it,
 * and extractHostGUID and getHost read it back to find the same host again later. The initial
 * directory is kept in the REMOTE_PROJECT_PROP_SET set and is defaulted to "/" when that set is
 * absent on read. createHirarchy walks a remote path down from the root and creates each missing
 * folder through the host's file service.
 */
package com.weldevex.php.remoteproject.internal.core.utils;

import java.util.UUID;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.model.PropertySet;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.services.files.IHostFile;
import org.eclipse.rse.subsystems.files.core.servicesubsystem.IFileServiceSubSystem;

public class RSEUtil {

	private static final String EMPTY_STRING = "";
	public static final String HOST_GUID = "HOST_GUID";
	public static final String INITIAL_DIRECTORY_PROP_NAME = "initial directory";
	public static final String REMOTE_PROJECT_PROP_SET = "light";

	public static IHost[] getAllHosts() {
		return RSECorePlugin.getTheSystemRegistry().getHosts();
	}

	public static IRSESystemType[] getSystemTypes() {
		return RSECorePlugin.getTheCoreRegistry().getSystemTypes();
	}

	/**
	 * Compares each system type's label with the trimmed name, case-sensitively, and returns the
	 * first match or null.
	 */
	public static IRSESystemType getSystemTypeByAlias(String name) {
		for (IRSESystemType item : RSECorePlugin.getTheCoreRegistry()
				.getSystemTypes()) {
			if (item.getLabel().equals(name.trim())) {
				return item;
			}
		}
		return null;

	}

	/**
	 * Same scan as getSystemTypeByAlias, but matches the system type id instead of its label.
	 */
	public static IRSESystemType getSystemType(String name) {
		for (IRSESystemType item : RSECorePlugin.getTheCoreRegistry()
				.getSystemTypes()) {
			if (item.getId().equals(name.trim())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The single hostName is passed twice to the registry, with an empty string as the last
	 * argument.
	 */
	public static IHost createHost(String hostName, IRSESystemType systemType)
			throws Exception {
		return RSECorePlugin
				.getTheSystemRegistry()
				.createHost(systemType, hostName, hostName, EMPTY_STRING);
	}

	/**
	 * The host is taken offline before it is deleted, and the registry is saved afterwards.
	 */
	public static void deleteHost(IHost host) {
		RSECorePlugin.getTheSystemRegistry().setHostOffline(host, true);
		RSECorePlugin.getTheSystemRegistry().deleteHost(host);
		RSECorePlugin.getTheSystemRegistry().saveHost(host);
		RSECorePlugin.getTheSystemRegistry().save();
	}

	/**
	 * Matches the alias case-insensitively; an empty selection returns null without scanning the
	 * hosts.
	 */
	public static IHost getHostAliasName(String selection) {
		if (selection.equalsIgnoreCase(EMPTY_STRING))
			return null;
		for (IHost host : RSECorePlugin.getTheSystemRegistry().getHosts()) {
			if (host.getAliasName().equalsIgnoreCase(selection)) {
				return host;
			}
		}
		return null;
	}

	public static IFileService getFileService(IHost host) {
		IFileServiceSubSystem fileSubSystem = getFileSubSystem(host);
		if (fileSubSystem == null)
			return null;
		return fileSubSystem.getFileService();
	}

	/**
	 * Uses reference equality on the service type, so only a subsystem whose service type is
	 * exactly IFileService is returned; the first such one wins.
	 */
	private static IFileServiceSubSystem getFileSubSystem(IHost host) {
		for (ISubSystem iSubSystem : host.getSubSystems()) {
			Class serviceType = iSubSystem.getServiceType();
			if (serviceType == IFileService.class) {
				return (IFileServiceSubSystem) iSubSystem;
			}
		}
		return null;
	}

	public static void connectToHost(IHost host, boolean acquireCredentials)
			throws Exception {

		// Only the first connector service is used, and nothing happens when it is already
		// connected or the host has none.
		if (host != null) {
			IConnectorService[] connectorServices = host
					.getConnectorServices();
			if (connectorServices.length > 0
					&& !connectorServices[0].isConnected()) {
				connectorServices[0].acquireCredentials(acquireCredentials);
				IProgressMonitor monitor = new NullProgressMonitor();
				connectorServices[0].connect(monitor);
			}
		}

	}

	/**
	 * Hosts without a HOST_GUID set are skipped; the first host whose stored value equals guid is
	 * returned.
	 */
	private static IHost getHostByGuid(String guid) {
		for (IHost host : getAllHosts()) {
			if (hasGuid(host)) {
				if (host.getPropertySet(HOST_GUID).getPropertyValue(HOST_GUID)
						.equals(guid)) {
					return host;
				}
			}
		}
		return null;
	}

	public static void createGUIDPropSet(IHost host) {
		validateGUID(host);
	}

	/**
	 * Idempotent: the set is created if missing, and an existing GUID is kept, so a host's GUID
	 * never changes once assigned.
	 */
	private static void validateGUID(IHost host) {
		if (host.getPropertySet(HOST_GUID) == null) {
			IPropertySet propertySet = new PropertySet(HOST_GUID);
			host.addPropertySet(propertySet);
		}
		if (host.getPropertySet(HOST_GUID).getProperty(HOST_GUID) != null) {
			return;
		}

		host.getPropertySet(HOST_GUID).addProperty(HOST_GUID,
				UUID.randomUUID().toString());

	}

	/**
	 * Checks only that the set exists, not that the HOST_GUID property inside it is present.
	 */
	public static boolean hasGuid(IHost host) {
		if (host.getPropertySet(HOST_GUID) != null) {
			return true;
		}
		return false;
	}

	public static String extractHostGUID(IHost host) {
		if (host == null) {
			return null;
		}
		if (hasGuid(host)) {
			return host.getPropertySet(HOST_GUID).getProperty(HOST_GUID)
					.getValue();
		}
		return null;
	}

	/**
	 * With an empty guid, the default host's own GUID is looked up, so the result is that host
	 * only if it still has a GUID and is registered.
	 */
	public static IHost getHost(String guid, IHost defaultHost) {
		if (EMPTY_STRING.equals(guid) && defaultHost == null) {
			return null;
		}
		if (EMPTY_STRING.equals(guid) && defaultHost != null) {
			return getHostByGuid(extractHostGUID(defaultHost));
		}
		return RSEUtil.getHostByGuid(guid);
	}

	public static String getInitialDirectory(IHost host) {
		if (host == null)
			return EMPTY_STRING;
		IPropertySet propSet = host.getPropertySet(REMOTE_PROJECT_PROP_SET);
		if (propSet == null) {
			// create default
			propSet = createDefaultInitialDir(host);
		}
		// A set created a moment earlier by createDefaultInitialDir yields "/".
		return propSet.getProperty(INITIAL_DIRECTORY_PROP_NAME).getValue();
	}

	private static IPropertySet createDefaultInitialDir(IHost host) {
		host.addPropertySet(new PropertySet(REMOTE_PROJECT_PROP_SET));
		IPropertySet propSet = host.getPropertySet(REMOTE_PROJECT_PROP_SET);
		propSet.addProperty(INITIAL_DIRECTORY_PROP_NAME, "/");
		return propSet;
	}

	/**
	 * Builds a new set holding only the initial directory and adds it to the host.
	 */
	public static void setInitialDirectory(IHost host, String value) {
		PropertySet propertySet = new PropertySet(REMOTE_PROJECT_PROP_SET);
		propertySet.addProperty(INITIAL_DIRECTORY_PROP_NAME, value);
		host.addPropertySet(propertySet);
	}

	/**
	 * create path hirarchy up to the actual folder
	 * 
	 * @param fileService
	 * @param remoteFolder
	 * @param monitor
	 */
	public static boolean createHirarchy(IFileService fileService,
			String remoteFolder, IProgressMonitor monitor)
			throws SystemMessageException {
		// rc reflects only the last folder this call created. It stays false when every segment
		// already existed, and the early return also gives false when the target already exists.
		boolean rc = false; 		
		IPath p = new Path(remoteFolder);
		if (remoteFileExist(fileService, p, monitor)) {			
			return false;
		}
		// Example: "/var/www" with "/var" present checks "/var" and skips it, then creates "www"
		// under "/var" and sets rc from its exists flag.
		IPath currentPath = new Path("/");
		for (int i = 0; i < p.segmentCount(); i++) {
			String remoteParent = p.segment(i);
			currentPath = currentPath.append(remoteParent);
			IHostFile folder = null;

			if (!remoteFileExist(fileService, currentPath, monitor)) {
				folder = fileService.createFolder(currentPath
						.removeLastSegments(1).toString(),
						currentPath.lastSegment().toString(), monitor);
				if (folder != null)
					rc = folder.exists();
			}

		}
		return rc;
	}

	private static boolean remoteFileExist(IFileService fileService,
			IPath currentPath, IProgressMonitor monitor) {
		try {

			// The root has no parent or last segment to query, so it is treated as existing.
			if (currentPath.toString().equals("/"))
				return true;

			IHostFile file = fileService.getFile(currentPath
					.removeLastSegments(1).toString(), currentPath
					.lastSegment(), monitor);
			if (file == null)
				return false;
			else
				return file.exists();

		} catch (SystemMessageException e) {
			// A lookup error is treated as "does not exist", which makes createHirarchy try to
			// create the folder.
			return false;
		}

	}

	/**
	 * Matches by equals against every registered host.
	 */
	public static boolean hostExist(IHost host) {
		for (IHost item : getAllHosts()) {
			if (item.equals(host)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the category set first when missing, so the property always has a set to go into.
	 */
	public static void setProperty(String category, String key, IHost host,
			String value) {
		if (host.getPropertySet(category) == null) {
			IPropertySet propertySet = new PropertySet(category);
			host.addPropertySet(propertySet);
		}
		host.getPropertySet(category).addProperty(key, value);
	}
	
	/**
	 * Even a read adds an empty category set when it is absent; a missing key yields the empty
	 * string rather than null.
	 */
	public static String getProperty(String category, String key, IHost host) {
		if (host.getPropertySet(category) == null) {
			IPropertySet propertySet = new PropertySet(category);
			host.addPropertySet(propertySet);
		}
		if (host.getPropertySet(category).getProperty(key) == null ) {
			return EMPTY_STRING;
		}
		return host.getPropertySet(category).getProperty(key).getValue();
	}
	

}
