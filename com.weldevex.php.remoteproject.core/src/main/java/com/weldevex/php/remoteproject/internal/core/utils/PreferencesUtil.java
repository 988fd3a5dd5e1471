package com.weldevex.php.remoteproject.internal.core.utils;

import com.weldevex.php.remoteproject.core.Activator;
import com.weldevex.php.remoteproject.internal.core.IProjectModeChangedListener;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.utils.AdaptUtils;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Reads and writes per-project string preferences under this plugin's qualifier. It notifies
 * listeners registered per key when a value changes.
 */
public class PreferencesUtil {
	public final static String EMPTY_VALUE = ""; //$NON-NLS-1$

	/**
	 * Preference key for remote host.
	 */
	public final static String SELECTED_HOST_GUID = "SelectedHostGUID"; //$NON-NLS-1$
	/**
	 * Preference key for remote project upload folder.
	 */
	public final static String UPLOAD_FOLDER = "UploadFolder"; //$NON-NLS-1$
	/**
	 * Preference key for remote project save mode.
	 */
	public final static String SAVE_MODE = "Save Mode"; //$NON-NLS-1$
	/**
	 * Preference key for remote project upload is enabled.
	 */
	public final static String IS_UPLOAD_ENABLED = "isUploadEnabled"; //$NON-NLS-1$
	/**
	 * Preference key for project that is remote project.
	 */
	public final static String IS_REMOTE_ENABLED = "isRemoteProjectEnabled"; //$NON-NLS-1$
	/**
	 * Preference key for project that is local project.
	 */
	public final static String IS_LOCAL_ENABLED = "isLocalProjectEnabled"; //$NON-NLS-1$
	/**
	 * Preference key for local upload folder.
	 */
	public final static String LOCAL_UPLOAD_FOLDER = "localUploadFolder"; //$NON-NLS-1$
	/**
	 * Preference key for inclusion patterns.
	 */
	public final static String INCLUSION_PATTERNS = "inclusionPatterns"; //$NON-NLS-1$
	/**
	 * Preference key for exclusion patterns.
	 */
	public final static String EXCLUSION_PATTERNS = "exclusionPatterns"; //$NON-NLS-1$

	private static String NODE_QUALIFIER = "com.weldevex.php.remoteproject.core"; //$NON-NLS-1$
	/**
	 * Scopes are cached per project and reached only through the synchronized getProjectScope.
	 * Entries are never removed.
	 */
	private static HashMap<IProject, ProjectScope> SCOPE_MAP = new HashMap<IProject, ProjectScope>();

	/**
	 * The lists are CopyOnWriteArrayList, so setValue can iterate them while listeners are added
	 * or removed.
	 */
	private static Map<String, List<IProjectModeChangedListener>> registryMap = Collections
			.synchronizedMap(new HashMap<String, List<IProjectModeChangedListener>>());

	/**
	 * Tries an IProject adapter first, then a DLTK script project, and returns null if neither
	 * applies.
	 */
	public static IProject getProject(IAdaptable adaptable) {

		IProject project = AdaptUtils.getAdapter(adaptable,
				IProject.class);

		if (project != null)
			return project;

		IModelElement elem = AdaptUtils.getAdapter(adaptable,
				IModelElement.class);

		if (elem instanceof IScriptProject) {
			IScriptProject scriptProj = (IScriptProject) elem;
			return scriptProj.getProject();
		}
		return null;
	}

	/**
	 * Gets a value for the given key in the default preference qualifier.
	 * 
	 * @param adaptable -
	 *            object
	 * @param key -
	 *            key of pair
	 * @param def -
	 *            default value
	 * @return value
	 */
	public static String getValue(IAdaptable adaptable, String key, String def) {
		return getValue(adaptable, NODE_QUALIFIER, key, def);
	}

	/**
	 * Sets value for the given key in the default preference qualifier.
	 * 
	 * @param adaptable -
	 *            object
	 * @param key -
	 *            key of pair
	 * @param value -
	 *            value of pair
	 * @throws CoreException
	 */
	public static void setValue(IAdaptable adaptable, String key, String value)
			throws CoreException {
		setValue(adaptable, NODE_QUALIFIER, key, value);
	}

	/**
	 * Gets a value for the given pair.
	 * 
	 * @param adaptable -
	 *            object
	 * @param qualifier -
	 *            the qualifier of property
	 * @param key -
	 *            key of pair
	 * @param def -
	 *            default value
	 * @return value
	 */
	public static String getValue(IAdaptable adaptable, String qualifier,
			String key, String def) {
		IProject project = getProject(adaptable);

		ProjectScope scope = getProjectScope(project);

		IEclipsePreferences node = scope.getNode(qualifier);
		if (node != null)
			return node.get(key, def);
		return def;
	}

	/**
	 * Sets value for the given preference qualifier and key.
	 * 
	 * @param adaptable -
	 *            object
	 * @param qualifier -
	 *            the qualifier of property
	 * @param key -
	 *            key of pair
	 * @param value -
	 *            value of pair
	 * @throws CoreException
	 */
	public static void setValue(IAdaptable adaptable, String qualifier,
			String key, String value) throws CoreException {
		IProject project = getProject(adaptable);

		// Reading with "" as default makes an absent key equal to an empty value. A null value is
		// stored as "".
		String oldvalue = getValue(adaptable, qualifier, key, EMPTY_VALUE);
		String newValue = value;
		if (newValue == null) {
			newValue = EMPTY_VALUE;
		}
		// Nothing is written or announced when the value is unchanged. Listeners receive the value
		// as passed, which may be null.
		if (oldvalue == null || !oldvalue.equals(newValue)) {
			safeSetValue(project, qualifier, key, newValue);
			if (registryMap.containsKey(key)) {
				List<IProjectModeChangedListener> events = registryMap.get(key);
				for (IProjectModeChangedListener item : events) {
					item.propertyChanged(oldvalue, value);
				}
			}
		}
	}

	private static void safeSetValue(final IProject project,
			final String qualifier, final String key, final String value)
			throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRunnable wsr = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				ProjectScope scope = getProjectScope(project);
				IEclipsePreferences node = scope.getNode(qualifier);
				if (node != null) {
					node.put(key, value);
					try {
						node.flush();
					} catch (BackingStoreException e) {
						String message = MessageFormat
								.format(
										Messages.PreferencesUtil_FlushingProjectPreferences_Error,
										project.getName());
						throw new CoreException(new Status(IStatus.ERROR,
								Activator.getId(), message, e));
					}
				}
			}
		};
		// Runs under the project's rule with AVOID_UPDATE, so writing the preference file batches
		// resource change notifications. A flush failure surfaces as CoreException.
		workspace.run(wsr, project, IWorkspace.AVOID_UPDATE, null);
	}

	/**
	 * Synchronized so concurrent callers get one shared scope per project.
	 */
	private static synchronized ProjectScope getProjectScope(IProject project) {
		ProjectScope scope = SCOPE_MAP.get(project);
		if (scope == null) {
			scope = new ProjectScope(project);
			SCOPE_MAP.put(project, scope);
		}
		return scope;
	}

	/**
	 * Add the listener "listener" which receive events when the property with
	 * name specified by property name changes
	 * 
	 * @param propName -
	 *            property name
	 * @param listener -
	 *            listener
	 */
	public static synchronized void addProjectModeChangedListener(
			String propName, IProjectModeChangedListener listener) {
		// Synchronized so two first registrations for a key cannot each create a list and lose one
		// listener.
		if (registryMap.containsKey(propName)) {
			List<IProjectModeChangedListener> value = registryMap.get(propName);
			value.add(listener);
		} else {
			List<IProjectModeChangedListener> value = new CopyOnWriteArrayList<IProjectModeChangedListener>();
			value.add(listener);
			registryMap.put(propName, value);
		}
	}

	/**
	 * Removes the listener
	 * 
	 * @param propName -
	 *            property name
	 * @param listener -
	 *            listener
	 */
	public static void removeProjectModeChangedListener(String propName,
			IProjectModeChangedListener listener) {
		if (registryMap.containsKey(propName)) {
			List<IProjectModeChangedListener> value = registryMap.get(propName);
			value.remove(listener);
		}
	}

	/**
	 * Checks whether the element has a value for the key
	 * 
	 * @param adaptable -
	 *            object
	 * @param key -
	 *            key of pair.
	 * @return true if the element has a value for the key otherwise false
	 */
	public static boolean hasKey(IAdaptable adaptable, String key) {
		// Uses null as default to detect absence. A stored empty string counts as present.
		String oldvalue = getValue(adaptable, key, null);
		if (oldvalue == null) {
			return false;
		}
		return true;
	}
}
