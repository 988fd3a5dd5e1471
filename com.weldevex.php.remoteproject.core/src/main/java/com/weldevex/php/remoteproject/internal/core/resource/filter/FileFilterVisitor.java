package com.weldevex.php.remoteproject.internal.core.resource.filter;

import com.weldevex.php.remoteproject.core.Activator;
import com.weldevex.php.remoteproject.internal.core.resource.model.IResourceNode;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.compiler.CharOperation;

/**
 * Marks the nodes of a resource tree excluded or included from inclusion and exclusion patterns.
 * Files are judged when their folder is visited, because accept descends only into directories.
 */
public class FileFilterVisitor extends AbstractFilter {

	private static final String REMOTE_PREFS_FILE = "com.weldevex.php.remoteproject.core.prefs";

	protected IProject project;

	protected boolean onlyIncludeFirstLevel;

	public FileFilterVisitor(IProject project) {
		mode = BOTH;
		this.project = project;
	}

	/**
	 * Returning true lets the walk go on into the node's subdirectories.
	 */
	@Override
	public boolean visit(IResourceNode node) {
		try {
			if (node.isDirectory() && (mode == ONLY_DIRS || mode == BOTH)) {
				return visitResource(node);
			}
			if (node.isDirectory() || mode != ONLY_FILES && mode != BOTH) {
				return false;
			}
			// a file visited on its own follows the file rules
			node.setExcluded(!isFileIncluded(node) || isFileExcluded(node));
			return false;
		} catch (CoreException e) {
			Activator.logError(e);
			return false;
		}
	}

	public boolean isExcluded(IResourceNode node) {
		String relativePath = node.getRootRelativePath().toString();
		// A leading '/' is dropped from directory paths, so "/lib" is tested as "lib".
		if (node.isDirectory() && relativePath.startsWith("/")) {
			relativePath = relativePath.substring(1);
		}
		return isExcludePatternApply(node, relativePath);
	}

	/**
	 * The preferences file is always excluded. Otherwise an exclusion may match the bare name
	 * ("*.log" against "debug.log") or the full relative path.
	 */
	public boolean isFileExcluded(IResourceNode fileNode) {
		String name = fileNode.getName().toString();
		// we will not upload the preference files
		if (REMOTE_PREFS_FILE.equals(name)) {
			return true;
		}

		boolean result = isExcludePatternApply(fileNode, name);
		if (!result) {
			result = isExcludePatternApply(fileNode,
					fileNode.getRootRelativePath().toString());
		}
		return result;
	}

	public boolean isIncluded(IResourceNode node) {
		// init must have run first, because inclusionPatterns is read without a null check. No
		// inclusion patterns means everything is included.
		if (inclusionPatterns.length > 0) {
			IPath path = node.getRootRelativePath();
			// a perfect match for inclusion ex: c/b/a.php, src
			boolean hasMatch = isPerfectMatchPatterns(path.toString());
			if (hasMatch) {
				return true;
			}

			return isIncludePatternApply(node, path);
		} else {
			return true;
		}
	}

	public boolean isFileIncluded(IResourceNode resourceNode) {
		if (inclusionPatterns.length > 0) {
			String path = resourceNode.getRootRelativePath().toString();
			// a perfect match for inclusion ex: c/b/a.php, src
			boolean hasMatch = isPerfectMatchPatterns(path);
			if (hasMatch) {
				return true;
			}
			return isIncludePatternApply(resourceNode, new Path(path));
		} else {
			return true;
		}
	}

	/**
	 * Exclusion is checked first and stops the descent. Otherwise the folder's files are judged
	 * before the folder itself, and an included folder clears the exclusion of all its excluded
	 * ancestors.
	 */
	public boolean visitResource(IResourceNode node) throws CoreException {
		boolean hasSubDirectories = thisNodeHasSubDirectories(node);

		boolean excluded = isExcluded(node);
		if (excluded) {
			// there is no need to check for inclusion/exclusion of the files
			// inside this directory because it is explicitly excluded
			// AND the visitor will not pass any more here. No folder recursion
			// will be done
			node.setExcluded(true);
			return !excluded;
		}

		// do all files in the given folder
		doFileInclusionExclusionRule(node, excluded);

		boolean included = isIncluded(node);
		if (included) {
			// it is explicitly included and has no parent with exclusion, thus
			// will not be
			// excluded
			node.setExcluded(false);
			includeParent(node);

			// if there is no need to go deeper, exit here
			if (included) {
				// it it needs to go deeper - then allow search
				if (hasSubDirectories) {
					return true;
				} // ok, not included and no need to search further - exit here
				else {
					return false;
				}
			}
		} // do not include itself here - there are cases when the parents are
		 // included
		else if (onlyIncludeFirstLevel && !node.isRoot()) {
			// check its parent if included - ex: /test - this is included
			// this is sub folder or file: /test/file.php or /test/dir
			if (isPartOfInclusion(node)) {
				node.setExcluded(false);
			} else {
				// must check if the parent folder contents is within
				// project-level includes
				node.setExcluded(true);
			}

			// we can go deeper to include the files
			if (hasSubDirectories) {
				return true;
			} else {
				return false;
			}
		} else {// not included or excluded?
			node.setExcluded(false);
			// allow exit TODO should check its content!?
			if (excluded && !hasSubDirectories) {
				return false;
			}
			return true;
		}

		return true;
	}

	private boolean isIncludePatternApply(IResourceNode node, IPath path) {
		return isIncludePatternApplies(path, inclusionPatterns,
				node.isDirectory());
	}

	private boolean isExcludePatternApply(IResourceNode node, String string) {
		return isExcludePatternApplies(string
				.toCharArray(), exclusionPatterns, node.isDirectory());
	}

	/**
	 * A file ends up excluded unless it is included and not excluded. An included file clears its
	 * folder's exclusion, but only while the folder is not selected.
	 */
	private void doFileInclusionExclusionRule(IResourceNode node,
			boolean excluded) throws CoreException {
		// I will use the specific files - the api will ask for one
		// resource - and these might be files directly
		for (IResourceNode fileNode : node.getFilesOnly()) {
			if (isFileIncluded(fileNode)) {
				if (isFileExcluded(fileNode)) {
					fileNode.setExcluded(true);
					// make sure, if the files are excluded, this directory is
					// not excluded, but has at least another file included
				} else {
					fileNode.setExcluded(false);
					if (!node.isSelected()) {
						// if there is at least one file in a folder included,
						// the folder containing the file cannot be excluded
						node.setExcluded(false);
					}
				}
			} else {
				fileNode.setExcluded(true);
			}
		}
	}

	@Override
	public void preVisit(IResourceNode resourceNode) {
	}

	@Override
	public void postVisit(IResourceNode resourceNode) {
	}

	/**
	 * Must run before any visit. Patterns and specific paths are taken from the project settings.
	 */
	@Override
	public void init() {
		IPath[] inclusions = ProjectHelper.getInclusionPatterns(this.project);
		inclusionPatterns = getPathChars(inclusions);
		exclusionPatterns = getPathChars(ProjectHelper
				.getExclusionPatterns(this.project));
		initSpecificPaths(inclusions);
	}

	@Override
	public void init(IPath[] inclusionPatterns, IPath[] exclusionPatterns) {
		this.inclusionPatterns = getPathChars(inclusionPatterns);
		this.exclusionPatterns = getPathChars(exclusionPatterns);
		initSpecificPaths(inclusionPatterns);
	}

	/**
	 * Only direct children of the root can qualify. Their name is matched against the first
	 * segment of each specific path, e.g. folder "test" against inclusion "test/file.php".
	 */
	private boolean isPartOfInclusion(IResourceNode node) {
		IResourceNode parent = node.getParent();

		// this may serve in other cases??
		if (!parent.isRoot()) {
			return false;
		}

		// candidate for id-like search
		for (IPath path : specificPath) {
			char[] firstSegment = path.segment(0).toCharArray();
			char[] name = node.getName().toString().toCharArray();
			if (CharOperation.pathMatch(firstSegment, name, true, '/')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears exclusion upward and stops at the first ancestor that is not excluded. Ancestors
	 * above that one keep their state.
	 */
	private void includeParent(IResourceNode node) {
		IResourceNode parent = node.getParent();
		if (parent != null && parent.isExcluded()) {
			parent.setExcluded(false);
			includeParent(parent);
		}
	}

	private boolean thisNodeHasSubDirectories(IResourceNode node)
			throws CoreException {
		if (node == null) {
			return false;
		}

		if (node.getDirectoriesOnly().length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The input array must not be null. IPath.toString keeps a trailing '/', which
	 * isIncludePatternApplies reads as "everything under this folder".
	 */
	private char[][] getPathChars(IPath[] included) {
		char[][] result = new char[included.length][];

		for (int i = 0; i < result.length; i++) {
			result[i] = included[i].toString().toCharArray();
		}

		return result;
	}

	/**
	 * onlyIncludeFirstLevel stays true only while every inclusion lies below a named top folder.
	 * One inclusion that starts with "*" or "**", or that is a single segment without a trailing
	 * '/', clears it. {"src/", "lib/a.php"} keeps it; adding "index.php" clears it.
	 */
	private void initSpecificPaths(IPath[] inclusions) {
		List<IPath> array = new ArrayList<IPath>();
		onlyIncludeFirstLevel = inclusions.length > 0;
		for (IPath p : inclusions) {
			array.add(p);
			String firstSegment = p.segment(0);
			if (onlyIncludeFirstLevel) {
				if ("**".equals(firstSegment) || "*".equals(firstSegment)
						|| (!p.toString().endsWith("/") && p.segmentCount() == 1)) {
					onlyIncludeFirstLevel = false;
				}
			}
		}
		setIncludeSpecificPath(array);
	}

}
