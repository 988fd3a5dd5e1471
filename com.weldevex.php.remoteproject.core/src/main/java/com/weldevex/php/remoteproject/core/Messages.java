/*
 * Holds localized save-mode strings. When the class loads, NLS fills each public static field from
 * the messages bundle entry whose key matches the field name.
 */
package com.weldevex.php.remoteproject.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.weldevex.php.remoteproject.core.messages";
	public static String SaveModesEnum_0;
	public static String SaveModesEnum_1;
	public static String SaveModesEnum_2;
	public static String SaveModesEnum_3;
	public static String SaveModesEnum_4;
	public static String SaveModesEnum_5;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
