/*
 * Copies project files into a local upload folder. uploadFile resolves the target under the
 * project's local upload folder and creates a directory or opens the target file. If the open
 * fails, it asks PrivilegesUtil to make the folder writable and retries. copyInputStream then
 * streams the bytes and closes both streams. getPath is separate and only rewrites a
 * project-relative path through a mapping model built from the project location.
 */
package com.weldevex.php.remoteproject.core.utils;

import com.weldevex.php.remoteproject.core.Activator;
import com.weldevex.php.remoteproject.core.IRemoteProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.zend.sdklib.mapping.IMappingModel;
import org.zend.sdklib.mapping.MappingModelFactory;

public class LocalConnectionUtil {
	
	/**
	 * Builds the default mapping model from the project's location on disk and asks it for this
	 * path's package path under "appdir". The first segment of the answer is dropped, so a result
	 * of a/b/c.php becomes b/c.php. Without a model or a mapping, the path is returned unchanged.
	 */
	public static IPath getPath(IProject parent, IPath path) throws IOException {
		IMappingModel model = MappingModelFactory.createDefaultModel(
				parent.getProject().getLocation().toFile());
		if (model != null) {
			String changedFile = model.getPackagePath("appdir", path.toString()); //$NON-NLS-1$
			if (changedFile != null) {
				return (new Path(changedFile)).removeFirstSegments(1);
			}
		}
		return path;
	}
		
	public static boolean uploadFile(final IRemoteProject parent , 
			final IPath fromPath,
			final IPath toPath) throws IOException {

		String filePath = parent.getLocalUploadFolder().append(toPath).toOSString();

		File file = new File(filePath);
		File file2 = fromPath.toFile();

		// A source directory is mirrored as an empty directory only; the result is true if it
		// already exists or mkdirs succeeds.
		if (file2.isDirectory()) {
			return file.isDirectory() || file.mkdirs();
		}

		InputStream inputstream = new FileInputStream(file2);
		OutputStream fileOutputStream = null;

		try {
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				fileOutputStream = new FileOutputStream(file);
			} catch (IOException e) {
				// the file could not be opened, or not even created
				if (e instanceof FileNotFoundException || !file.exists()) {
					// Elevation acts on the whole upload folder, not just this file, and the open
					// is retried once afterwards.
					if (!PrivilegesUtil.elevate(parent.getLocalUploadFolder())) {
						throw new IOException("Cannot get required privileges to upload a file."); //$NON-NLS-1$
					} else {
						fileOutputStream = new FileOutputStream(file);
					}
				}
			}
		} finally {
			try {
				// When an output stream exists, both streams are left open and copyInputStream
				// becomes responsible for closing them.
				if (fileOutputStream == null && inputstream != null) {
					inputstream.close();
				}
			} catch (IOException e) {
				Activator.logError(e);
			}
		}
		return copyInputStream(inputstream, fileOutputStream);
	}
	
    /**
     * Copies in 4096-byte chunks until read reports end of stream, then closes both streams. Close
     * failures are logged rather than thrown, while read or write failures propagate. Returns true
     * whenever it returns normally.
     */
    public static boolean copyInputStream(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];

        try {
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            	Activator.logError(e);
            }
        }
        return true;
    }	
}
