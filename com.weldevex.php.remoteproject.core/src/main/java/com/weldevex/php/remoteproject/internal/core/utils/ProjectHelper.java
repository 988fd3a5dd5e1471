package com.weldevex.php.remoteproject.internal.core.utils;

import com.weldevex.php.remoteproject.core.Activator;
import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.core.connection.IRemoteConnectionProfile;
import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;
import com.weldevex.php.remoteproject.internal.core.RemoteProject;
import com.weldevex.php.remoteproject.internal.core.connection.RemoteConnectionProfile;
import com.weldevex.php.remoteproject.internal.core.resource.filter.FileFilterVisitor;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.php.internal.debug.core.preferences.PHPProjectPreferences;
import org.eclipse.php.internal.server.core.Server;
import org.eclipse.php.internal.server.core.manager.ServersManager;
import org.eclipse.rse.core.model.IHost;

/**
 * Class ProjectHelper. Helper class for projects.
 * 
 */
public class ProjectHelper {
	/**
	 * Flags are stored as these strings. Boolean.parseBoolean reads anything other than "true"
	 * (any case) as false, so a missing or garbled value counts as off.
	 */
	private static final String FALSE = "false"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$

	/**
	 * Gets all automatically uploaded projects.
	 * 
	 * @return list of projects
	 */
	public static IProject[] getAutomaticallyUploadedProjects() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projects = workspace.getRoot().getProjects();
		List<IProject> proj = new ArrayList<IProject>();
		for (int i = 0; i < projects.length; i++) {
			if (isUploadEnabled(projects[i])) {
				proj.add(projects[i]);
			}
		}
		IProject[] result = new IProject[proj.size()];
		result = proj.toArray(result);
		return result;
	}

	/**
	 * Sets remote project upload enabled.
	 * 
	 * @param project -
	 *            object
	 * @param enabled -
	 *            value
	 */
	public static void setUploadEnabled(IProject project, boolean enabled) {
		setEnabled(project, PreferencesUtil.IS_UPLOAD_ENABLED, enabled);
	}

	/**
	 * Sets remote project enabled.
	 * 
	 * @param project -
	 *            object
	 * @param enabled -
	 *            value
	 */
	public static void setRemoteEnabled(IProject project, boolean enabled) {
		setEnabled(project, PreferencesUtil.IS_REMOTE_ENABLED, enabled);
	}

	/**
	 * Sets local project enabled.
	 * 
	 * @param project -
	 *            object
	 * @param enabled -
	 *            value
	 */
	public static void setLocalEnabled(IProject project, boolean enabled) {
		setEnabled(project, PreferencesUtil.IS_LOCAL_ENABLED, enabled);
	}

	/**
	 * Checks whether the remote project upload is enabled. If the preferences
	 * don't contain information about remote upload we check whether the
	 * project is local or remote.
	 * 
	 * @param elem
	 * @return true if remote project upload is active, otherwise false
	 */
	public static Boolean isUploadEnabled(IAdaptable elem) {
		if (hasKey(elem, PreferencesUtil.IS_UPLOAD_ENABLED)) {
			return Boolean.parseBoolean(getValue(elem, PreferencesUtil.IS_UPLOAD_ENABLED,
					ProjectHelper.FALSE));
		} else if (isRemoteEnabled(elem) || isLocalEnabled(elem) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether the remote project is enabled.
	 * 
	 * @param elem
	 * @return true if remote project is enabled, otherwise false
	 */
	public static Boolean isRemoteEnabled(IAdaptable elem) {
		return Boolean.parseBoolean(getValue(elem, PreferencesUtil.IS_REMOTE_ENABLED,
				ProjectHelper.FALSE));
	}
	
	/**
	 * Checks whether the local project is enabled.
	 * 
	 * @param elem
	 * @return true if local project is enabled, otherwise false
	 */
	public static Boolean isLocalEnabled(IAdaptable elem) {
		return Boolean.parseBoolean(getValue(elem, PreferencesUtil.IS_LOCAL_ENABLED,
				ProjectHelper.FALSE));
	}

	private static void setEnabled(IProject project, String key, boolean value) {
		String valueString = ProjectHelper.FALSE;
		if (value) {
			valueString = ProjectHelper.TRUE;
		}
		setValue(project, key, valueString);
	}

	private static boolean hasKey(IAdaptable elem, String key) {
		return PreferencesUtil.hasKey(elem, key);
	}

	private static void setValue(IAdaptable elem, String key, String value) {
		try {
			PreferencesUtil.setValue(elem, key, value);
		} catch (CoreException ex) {
			IProject project = PreferencesUtil.getProject(elem);
			String message = MessageFormat.format(
					Messages.ProjectHelper_SettingKeyValue_Error,
							key, value, project.getName());
			Activator.logError(message, ex);
		}
	}

	private static String getValue(IAdaptable elem, String id, String def) {
		return PreferencesUtil.getValue(elem, id, def);
	}

	/**
	 * Gets all on save uploaded projects.
	 * 
	 * @return list of projects
	 */
	public static List<IProject> getOnSaveUploadedProjects() {
		List<IProject> array = new ArrayList<IProject>();
		for (IProject project : getAutomaticallyUploadedProjects()) {
			if (isOnSaveUploaded(project)) {
				array.add(project);
			}
		}
		return array;
	}

	/**
	 * Gets the remote project.
	 * 
	 * @param project
	 * 
	 * @return remote project if it is remote otherwise null
	 */
	public static IRemoteProject getRemoteProject(IProject project) {
		// Gives null for any project that isUploadEnabled rejects, including one with no flags
		// set.
		if (isUploadEnabled(project)) {
			return RemoteProject.Factory.getInstance(project);
		}
		return null;
	}

	/**
	 * Gets the resource visitor.
	 * 
	 * @param project
	 * 
	 * @return file filter visitor for the project
	 */
	public static IResourceNodeVisitor getVisitor(IProject project) {
		return new FileFilterVisitor(project);
	}

	/**
	 * Checks whether the project save mode is on save.
	 * 
	 * @param project
	 * @return true if remote project save mode is on save, otherwise false
	 */
	public static boolean isOnSaveUploaded(IProject project) {
		UploadTrigger mode = getUploadTrigger(project);
		return UploadTrigger.ON_SAVE.equals(mode);
	}

	public static void setManuallyUploadTrigger(IProject project) {
		// Only code that synchronizes on this same IProject instance is held off. The write itself
		// goes through setUploadTrigger unlocked.
		synchronized (project) {
			setUploadTrigger(project, UploadTrigger.MANUALLY);
		}
	}

	/**
	 * Gets the save mode.
	 * 
	 * @param elem
	 * @return save mode
	 */
	public static UploadTrigger getUploadTrigger(IAdaptable elem) {
		// An unset mode reads as ON_SAVE. A stored name that valueOf rejects (it is
		// case-sensitive, so "on_save" fails) gives UploadTrigger.getDefault() instead.
		String value = getValue(elem, PreferencesUtil.SAVE_MODE,
				UploadTrigger.ON_SAVE.name());
		UploadTrigger mode;
		try {
			mode = UploadTrigger.valueOf(value);
		} catch (IllegalArgumentException e) {
			mode = UploadTrigger.getDefault();
		}
		return mode;
	}

	/**
	 * Sets the remote upload folder.
	 * 
	 * @param adaptable
	 * @param uploadFolder
	 */
	public static void setRemoteUploadFolder(IAdaptable adaptable,
			IPath uploadFolder) {
		setValue(adaptable, PreferencesUtil.UPLOAD_FOLDER, uploadFolder.toString());
	}

	/**
	 * Gets the remote upload folder.
	 * 
	 * @param adaptable
	 * 
	 * @return remote upload folder
	 */
	public static IPath getRemoteUploadFolder(IAdaptable adaptable) {
		// Defaults to the root "/" when no folder was stored.
		return new Path(getValue(adaptable, PreferencesUtil.UPLOAD_FOLDER, "/"));
	}

	/**
	 * Sets the local upload folder.
	 * 
	 * @param adaptable
	 * @param uploadFolder
	 */
	public static void setLocalUploadFolder(IAdaptable adaptable,
			IPath uploadFolder) {
		setValue(adaptable, PreferencesUtil.LOCAL_UPLOAD_FOLDER, uploadFolder.toString());
	}

	/**
	 * Gets the local upload folder.
	 * 
	 * @param adaptable
	 * 
	 * @return local upload folder
	 */
	public static IPath getLocalUploadFolder(IAdaptable adaptable) {
		return new Path(getValue(adaptable, PreferencesUtil.LOCAL_UPLOAD_FOLDER, "/"));
	}



	/**
	 * Sets the save mode.
	 * 
	 * @param elem
	 * @param trigger
	 */
	public static void setUploadTrigger(IAdaptable elem, UploadTrigger trigger) {
		String value = null;
		if (trigger != null) {
			value = trigger.name();
		}
		setValue(elem, PreferencesUtil.SAVE_MODE, value);
	}

	/**
	 * Gets the remote host.
	 * 
	 * @param elem
	 * 
	 * @return remote host
	 */
	public static IHost getRemoteHost(IAdaptable elem) {
		return getRemoteHost(elem, null);
	}

	/**
	 * Gets the remote host.
	 * 
	 * @param elem
	 * @param defaultHost
	 * 
	 * @return remote host
	 */
	public static IHost getRemoteHost(IAdaptable elem, IHost defaultHost) {
		String guid = getValue(elem, PreferencesUtil.SELECTED_HOST_GUID, PreferencesUtil.EMPTY_VALUE);
		return RSEUtil.getHost(guid, defaultHost);
	}

	/**
	 * Sets the remote host.
	 * 
	 * @param elem
	 * @param host
	 */
	public static void setRemoteHost(IAdaptable elem, IHost host) {
		String guid = RSEUtil.extractHostGUID(host);
		setValue(elem, PreferencesUtil.SELECTED_HOST_GUID, guid);
	}

	/**
	 * Sets inclusion patterns.
	 * 
	 * @param elem
	 * @param patterns
	 */
	public static void setInclusionPatterns(IAdaptable elem, IPath[] patterns) {
		// Patterns are stored joined by '|'. An empty array stores EMPTY_VALUE. A null array
		// throws at patterns.length.
		String patternString = PreferencesUtil.EMPTY_VALUE;
		if (patterns.length > 0) {
			patternString = getPatternsString(patterns);
		}
		setValue(elem, PreferencesUtil.INCLUSION_PATTERNS, patternString);
	}

	/**
	 * Sets exclusion patterns.
	 * 
	 * @param elem
	 * @param patterns
	 */
	public static void setExclusionPatterns(IAdaptable elem, IPath[] patterns) {
		String patternString = PreferencesUtil.EMPTY_VALUE;
		if (patterns.length > 0) {
			patternString = getPatternsString(patterns);
		}
		setValue(elem, PreferencesUtil.EXCLUSION_PATTERNS, patternString);
	}

	/**
	 * Gets inclusion patterns.
	 * 
	 * @param elem
	 * 
	 * @return array of patterns
	 */
	public static IPath[] getInclusionPatterns(IAdaptable elem) {
		return getPatterns(getValue(elem, PreferencesUtil.INCLUSION_PATTERNS, null));
	}

	/**
	 * Gets exclusion patterns.
	 * 
	 * @param elem
	 * 
	 * @return array of patterns
	 */
	public static IPath[] getExclusionPatterns(IAdaptable elem) {
		return getPatterns(getValue(elem, PreferencesUtil.EXCLUSION_PATTERNS, null));
	}

	private static String getPatternsString(IPath[] patterns) {
		StringBuilder builder = new StringBuilder();
		for (IPath pattern : patterns) {
			if (builder.length() > 0) {
				builder.append('|');
			}
			builder.append(pattern.toString());
		}
		return builder.toString();
	}

	/**
	 * Null or empty input gives an empty array. split drops trailing empty pieces, so "a|" gives
	 * one path, while "a||b" gives three, the middle one empty.
	 */
	private static IPath[] getPatterns(String value) {
		List<IPath> result = new ArrayList<IPath>();
		if (value != null && value.length() > 0) {
			String[] segments = value.split("\\|"); //$NON-NLS-1$
			for (String segment : segments) {
				result.add(new Path(segment));
			}
		}
		return result.toArray(new IPath[result.size()]);
	}

	/**
	 * Gets the remote connection profile.
	 * 
	 * @param project
	 * 
	 * @return the remote connection profile
	 */
	public static IRemoteConnectionProfile getRemoteConnectionProfile(
			IRemoteProject project) {
		// Reads host and folder through the IRemoteProject. The IProject overload below reads the
		// preferences directly, even for a project that is not upload-enabled.
		IRemoteConnectionProfile rcp = new RemoteConnectionProfile();
		rcp.setHost(project.getRemoteHost());
		rcp.setTargetPath(project.getRemoteUploadFolder());
		return rcp;
	}

	/**
	 * Gets the remote connection profile.
	 * 
	 * @param project
	 * 
	 * @return the remote connection profile
	 */
	public static IRemoteConnectionProfile getRemoteConnectionProfile(
			IProject project) {
		RemoteConnectionProfile rcp = new RemoteConnectionProfile();
		rcp.setHost(getRemoteHost(project));
		rcp.setTargetPath(getRemoteUploadFolder(project));
		return rcp;
	}

	/**
	 * Sets the remote connection profile.
	 * 
	 * @param rcp
	 * @param project
	 */
	public static void setRemoteConnectionProfile(RemoteConnectionProfile rcp,
			IProject project) {
		// These are two separate writes. If one fails it is only logged, and the other is still
		// stored.
		setRemoteHost(project, rcp.getHost());
		setRemoteUploadFolder(project, rcp.getTargetPath());
	}

	/**
	 * Sets default server.
	 * 
	 * @param project -
	 *            project element
	 * @param selectedHost -
	 *            host
	 * @param url -
	 *            url
	 * @throws MalformedURLException
	 */
	public static void setDefaultServer(IProject project, IHost selectedHost,
			URL url) throws MalformedURLException {
		// Keeps protocol, host and port and replaces the whole path with "/". A URL without a port
		// keeps -1, so no port appears in the result.
		URL serverURL = new URL(url.getProtocol(), url.getHost(), url.getPort(),
				"/"); //$NON-NLS-1$
		String hostName = selectedHost.getHostName();
		// Looks the server up by the RSE host name. Failing that, the first server with any
		// connectionProfile attribute is taken, whichever host it belongs to.
		Server server = ServersManager.getServer(hostName);
		
		if (server == null) {
			Server[] servers = ServersManager.getServers();
			for (Server s : servers) {
				String profileName = s.getAttribute("connectionProfile", null); //$NON-NLS-1$
				if (profileName != null) {
					server = s;
					break;
				}
			}
		}
		// A server named after the host is created and saved only when neither lookup found one.
		// serverURL is used only here.
		if (server == null) {
			server = ServersManager.createServer(hostName, serverURL.toString());
			ServersManager.addServer(server);
			ServersManager.save();
		}
		ServersManager.setDefaultServer(project, server);
	}

	/**
	 * Sets default base path.
	 * 
	 * @param project -
	 *            element
	 * @param path -
	 *            to set
	 * @throws CoreException
	 */
	public static void setDefaultBasePath(IProject project, IPath path)
			throws CoreException {
		setDefaultBasePath(project, path.toString());
	}

	/**
	 * Sets default base path.
	 * 
	 * @param project -
	 *            element
	 * @param path -
	 *            to set
	 * @throws CoreException
	 */
	public static void setDefaultBasePath(IProject project, String path)
			throws CoreException {
		// Project-specific PHP debug settings are switched on first, so that the base path written
		// next applies to this project. Unlike setValue here, a CoreException propagates.
		String projectSettingsKey = PHPProjectPreferences
				.getProjectSettingsKey();
		String preferenceNodeQualifier = PHPProjectPreferences
				.getPreferenceNodeQualifier();
		PreferencesUtil.setValue(project, preferenceNodeQualifier,
				projectSettingsKey, TRUE);
		PreferencesUtil.setValue(project, preferenceNodeQualifier,
				"DefaultProjectBasePath", path); //$NON-NLS-1$
	}
}
