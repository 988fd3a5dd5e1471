/*
 * Holds the RSE system type identifier for SSH connections.
 */
package com.weldevex.php.remoteproject.core.connection;

public class ConnectionTypeConstants {
	
	public static final String RSE_SYSTEMTYPE_SSH = "org.eclipse.rse.systemtype.ssh";

}
