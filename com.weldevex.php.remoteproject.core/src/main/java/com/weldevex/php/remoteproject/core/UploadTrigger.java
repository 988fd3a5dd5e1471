package com.weldevex.php.remoteproject.core;

/**
 * When the resources of a remote project are uploaded.
 */
public enum UploadTrigger {
	ON_SAVE, ON_RUN, MANUALLY;

	/**
	 * The default trigger uploads whenever a resource is saved.
	 */
	public static UploadTrigger getDefault() {
		return ON_SAVE;
	}
}
