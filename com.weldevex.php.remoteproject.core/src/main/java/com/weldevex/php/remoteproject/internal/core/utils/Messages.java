package com.weldevex.php.remoteproject.internal.core.utils;

import org.eclipse.osgi.util.NLS;

/**
 * Class that contains messages for all log contributions.
 * 
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.weldevex.php.remoteproject.internal.core.utils.messages"; //$NON-NLS-1$

	/**
	 * Field names must equal keys in the messages properties file; NLS fills them reflectively at
	 * class load.
	 */
	public static String PreferencesUtil_FlushingProjectPreferences_Error;
	public static String ProjectHelper_SettingKeyValue_Error;

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
