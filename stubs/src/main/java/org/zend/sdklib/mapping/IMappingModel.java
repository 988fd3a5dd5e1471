/*
 * Stand-in for the Zend SDK's IMappingModel: the deployment mapping of a
 * project, telling where a project file goes in the deployed package.
 */
package org.zend.sdklib.mapping;

import java.io.IOException;

public interface IMappingModel {

	/**
	 * Returns "folder/path" when the project-relative path is one of the
	 * folder's includes or lies under one of them, otherwise null.
	 */
	String getPackagePath(String folder, String path) throws IOException;
}
