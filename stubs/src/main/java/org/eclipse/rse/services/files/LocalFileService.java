/*
 * Stand-in for RSE's file service of an SSH host whose remote machine is this
 * machine: works on this machine's file system.
 */
package org.eclipse.rse.services.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public class LocalFileService implements IFileService {

	private static final int FILES = 1;
	private static final int FOLDERS = 2;

	public IHostFile[] list(String remoteParent, String fileFilter, int fileType, IProgressMonitor monitor)
			throws SystemMessageException {
		File[] children = new File(remoteParent).listFiles();
		if (children == null) {
			throw new SystemMessageException("Cannot list " + remoteParent, null); //$NON-NLS-1$
		}
		List<IHostFile> result = new ArrayList<IHostFile>();
		for (File child : children) {
			boolean typeMatches = fileType == FILES ? child.isFile() : fileType != FOLDERS || child.isDirectory();
			if (typeMatches && (fileFilter == null
					|| child.getName().matches(fileFilter.replace(".", "\\.").replace("*", ".*")))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				result.add(hostFile(child));
			}
		}
		return result.toArray(new IHostFile[result.size()]);
	}

	public IHostFile getFile(String remoteParent, String name, IProgressMonitor monitor) {
		return hostFile(new File(remoteParent, name));
	}

	public IHostFile createFolder(String remoteParent, String folderName, IProgressMonitor monitor)
			throws SystemMessageException {
		File folder = new File(remoteParent, folderName);
		try {
			Files.createDirectory(folder.toPath());
		} catch (IOException e) {
			throw new RemoteFileIOException(e);
		}
		return hostFile(folder);
	}

	/**
	 * isBinary and both encodings are ignored, so bytes are copied unchanged, whereas RSE's file
	 * services convert a non-binary file from the source encoding to the host encoding.
	 */
	public void upload(File localFile, String remoteParent, String remoteFile, boolean isBinary, String srcEncoding,
			String hostEncoding, IProgressMonitor monitor) throws SystemMessageException {
		copy(localFile, new File(remoteParent, remoteFile));
	}

	public void download(String remoteParent, String remoteFile, File localFile, boolean isBinary,
			String hostEncoding, IProgressMonitor monitor) throws SystemMessageException {
		localFile.getAbsoluteFile().getParentFile().mkdirs();
		copy(new File(remoteParent, remoteFile), localFile);
	}

	public void delete(String remoteParent, String fileName, IProgressMonitor monitor) throws SystemMessageException {
		Path path = new File(remoteParent, fileName).toPath();
		if (!Files.exists(path)) {
			return;
		}
		try (Stream<Path> tree = Files.walk(path)) {
			for (Path each : (Iterable<Path>) tree.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(each);
			}
		} catch (IOException e) {
			throw new RemoteFileIOException(e);
		}
	}

	public void deleteBatch(String[] remoteParents, String[] fileNames, IProgressMonitor monitor)
			throws SystemMessageException {
		for (int i = 0; i < fileNames.length; i++) {
			delete(remoteParents[i], fileNames[i], monitor);
		}
	}

	private static void copy(File from, File to) throws SystemMessageException {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RemoteFileIOException(e);
		}
	}

	private static IHostFile hostFile(final File file) {
		return new IHostFile() {
			public String getName() {
				return file.getName();
			}

			public boolean isDirectory() {
				return file.isDirectory();
			}

			public boolean exists() {
				return file.exists();
			}
		};
	}
}
