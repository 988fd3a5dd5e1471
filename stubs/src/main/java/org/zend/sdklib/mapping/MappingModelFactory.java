/*
 * Stand-in for the Zend SDK's MappingModelFactory: reads the deployment.properties
 * of a project, whose lines "<folder>.includes = a, b" list the project-relative
 * paths that go into each folder of the package.
 */
package org.zend.sdklib.mapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MappingModelFactory {

	private static final String DESCRIPTOR = "deployment.properties"; //$NON-NLS-1$
	private static final String INCLUDES = ".includes"; //$NON-NLS-1$

	public static IMappingModel createDefaultModel(File container) {
		File descriptor = new File(container, DESCRIPTOR);
		if (!descriptor.isFile()) {
			return null;
		}
		final Properties mapping = new Properties();
		try (InputStream in = new FileInputStream(descriptor)) {
			mapping.load(in);
		} catch (IOException e) {
			return null;
		}
		return new IMappingModel() {
			public String getPackagePath(String folder, String path) {
				String includes = mapping.getProperty(folder + INCLUDES, ""); //$NON-NLS-1$
				for (String include : includes.split(",")) { //$NON-NLS-1$
					include = include.trim();
					if (include.length() > 0
							&& (path.equals(include) || path.startsWith(include + "/"))) { //$NON-NLS-1$
						return folder + "/" + path; //$NON-NLS-1$
					}
				}
				return null;
			}
		};
	}
}
