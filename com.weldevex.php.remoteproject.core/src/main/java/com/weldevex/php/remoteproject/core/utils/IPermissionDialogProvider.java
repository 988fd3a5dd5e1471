/*
 * Supplies a password for an elevation prompt; null or blank cancels that elevation.
 */
package com.weldevex.php.remoteproject.core.utils;

public interface IPermissionDialogProvider {
	public String getPassword(String appName);
}
