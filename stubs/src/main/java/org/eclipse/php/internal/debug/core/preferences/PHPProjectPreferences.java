/*
 * Stand-in for PDT's PHPProjectPreferences: names the preference node and the
 * key that turn on a project's own PHP debug settings.
 */
package org.eclipse.php.internal.debug.core.preferences;

public class PHPProjectPreferences {

	public static String getPreferenceNodeQualifier() {
		return "org.eclipse.php.debug.core"; //$NON-NLS-1$
	}

	public static String getProjectSettingsKey() {
		return "enableProjectSettings"; //$NON-NLS-1$
	}
}
