/*
 * Stand-in for RSE's IHostFile: a file or folder on the remote side.
 */
package org.eclipse.rse.services.files;

public interface IHostFile {

	String getName();

	boolean isDirectory();

	boolean exists();
}
