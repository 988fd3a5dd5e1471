/*
 * Stand-in for RSE's IFileService: the files of a host, named by absolute
 * remote paths.
 */
package org.eclipse.rse.services.files;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public interface IFileService {

	/**
	 * Lists the children of the folder whose names match the filter (null or
	 * "*" for all); fileType 0 lists files and folders, 1 files, 2 folders.
	 */
	IHostFile[] list(String remoteParent, String fileFilter, int fileType, IProgressMonitor monitor)
			throws SystemMessageException;

	/** Gives the file, whose exists() is false when it is missing. */
	IHostFile getFile(String remoteParent, String name, IProgressMonitor monitor) throws SystemMessageException;

	IHostFile createFolder(String remoteParent, String folderName, IProgressMonitor monitor)
			throws SystemMessageException;

	void upload(File localFile, String remoteParent, String remoteFile, boolean isBinary, String srcEncoding,
			String hostEncoding, IProgressMonitor monitor) throws SystemMessageException;

	/** Downloads the file, creating the local parent folders. */
	void download(String remoteParent, String remoteFile, File localFile, boolean isBinary, String hostEncoding,
			IProgressMonitor monitor) throws SystemMessageException;

	/** Deletes the file, or the folder with all it holds. */
	void delete(String remoteParent, String fileName, IProgressMonitor monitor) throws SystemMessageException;

	void deleteBatch(String[] remoteParents, String[] fileNames, IProgressMonitor monitor)
			throws SystemMessageException;
}
