/*
 * Localized job, task and error strings for the change listener, which NLS fills from the events
 * bundle on class load. The file-creation error is formatted with the file's absolute path.
 */
package com.weldevex.php.remoteproject.core.events;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.weldevex.php.remoteproject.core.events.messages"; //$NON-NLS-1$

	public static String RemoteProjectEvent_UploadResources_JobName;

	public static String RemoteProjectEvent_CouldNotUploadResource_Error;

	public static String RemoteProjectEvent_CouldNotCreatNewFile_Error;

	public static String RemoteProjectEvent_UploadingChangedResources_TaskName;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
