package com.weldevex.php.remoteproject.internal.core.resource.filter;

import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.compiler.CharOperation;

/**
 * Shared pattern logic for filters. Patterns are '/'-separated, may use '*' and '**', and are
 * matched case-sensitively.
 */
public abstract class AbstractFilter implements IResourceNodeVisitor {

	protected List<IPath> specificPath = new ArrayList<IPath>();

	/** Inclusion Patterns */
	protected char[][] inclusionPatterns;
	/** Exclusion Patterns */
	protected char[][] exclusionPatterns;

	/**
	 * Allowed values of mode: which node kinds a visit judges.
	 */
	public static final int ONLY_FILES = 0;
	public static final int ONLY_DIRS = 1;
	public static final int BOTH = 2;

	public int mode;

	public void setIncludeSpecificPath(List<IPath> specificPath) {
		this.specificPath = specificPath;
	}

	/**
	 * Returns false when no patterns are set. A path is included when any pattern matches either
	 * the whole path or only its last segment.
	 */
	public static final boolean isIncludePatternApplies(IPath path,
			char[][] inclusionPatterns, boolean isFolderPath) {

		if (inclusionPatterns == null) {
			return false;
		}

		int length = inclusionPatterns.length;
		for (int i = 0; i < length; i++) {
			// the pattern to apply
			char[] pattern = inclusionPatterns[i];
			char[] folderPattern = pattern;

			int lastSlash = CharOperation.lastIndexOf('/', pattern);

			// src/test/ - should be src/test/**
			if (lastSlash != -1 && lastSlash == pattern.length - 1) {
				folderPattern = (new String(pattern) + "**")
						.toCharArray();
			}

			// the next check only applies if -> isFolderPath
			// src/test/* compare only in the folder src/test, not the files
			if (isFolderPath && lastSlash != -1
					&& lastSlash != pattern.length - 1) {
				// check if there is a ** after the last slash - that will
				// include the sub-folders and files too
				int star = CharOperation.indexOf('*', pattern, lastSlash);
				if (star == -1 || star >= pattern.length - 1
						|| pattern[star + 1] != '*') {
					folderPattern = CharOperation.subarray(pattern, 0,
							lastSlash);
				}
			}

			// pattern = protected/core
			// path = /protected/core/logic/logic2
			String fullPath = path.toString();
			if (fullPath.length() > 0
					&& CharOperation.pathMatch(folderPattern,
							fullPath.toCharArray(), true, '/')) {
				return true;
			}

			// check the last segment
			// pattern = *.php
			// path = src/test/test.php - >compare test.php
			String name = path.lastSegment();
			if (name != null && name.length() > 0
					&& CharOperation.pathMatch(folderPattern,
							name.toCharArray(), true, '/')) {
				return true;
			}
		}

		return false;
	}

	public static final boolean isExcludePatternApplies(char[] path,
			char[][] exclusionPatterns, boolean isFolderPath) {

		// if there are no excluded patterns, everthing should not be excluded.
		if (exclusionPatterns == null) {
			return false;
		}

		if (isFolderPath) {
			path = CharOperation.concat(path, new char[] { '*' }, '/');
		}

		if (exclusionPatterns != null) {
			int length = exclusionPatterns.length;
			for (int i = 0; i < length; i++) {
				if (CharOperation.pathMatch(exclusionPatterns[i], path, true, '/')) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Exact match against the specific paths, segment by segment; wildcards are not expanded.
	 */
	protected boolean isPerfectMatchPatterns(String string) {
		for (IPath path : specificPath) {
			IPath p2 = new Path (string);
			if (pathValueEquals(path, p2)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only segments and device are compared, so leading and trailing separators do not matter:
	 * "src/" equals "/src". Two null devices count as equal.
	 */
	public boolean pathValueEquals(IPath p1,IPath p2) {
		IPath target = p1;
		String[] targetSegments = target.segments();
		int i = p2.segments().length;
		if (i != targetSegments.length)
			return false;
		while (--i >= 0)
			if (!p2.segments()[i].equals(targetSegments[i]))
				return false;
		if (p2.getDevice() != target.getDevice() && !(p2.getDevice()!= null && p2.getDevice().equals(target.getDevice())) )
			return false;
		return true;
	}


}
