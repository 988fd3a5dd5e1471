/*
 * Stand-in for DLTK's org.eclipse.dltk.compiler.CharOperation: the members
 * that Remote Project calls, handed on to JDT's CharOperation.
 */
package org.eclipse.dltk.compiler;

public final class CharOperation {

	private CharOperation() {
	}

	public static char[] concat(char[] first, char[] second, char separator) {
		return org.eclipse.jdt.core.compiler.CharOperation.concat(first, second, separator);
	}

	public static int indexOf(char toBeFound, char[] array, int start) {
		return org.eclipse.jdt.core.compiler.CharOperation.indexOf(toBeFound, array, start);
	}

	public static int lastIndexOf(char toBeFound, char[] array) {
		return org.eclipse.jdt.core.compiler.CharOperation.lastIndexOf(toBeFound, array);
	}

	public static boolean pathMatch(char[] pattern, char[] filepath, boolean isCaseSensitive, char pathSeparator) {
		return org.eclipse.jdt.core.compiler.CharOperation.pathMatch(pattern, filepath, isCaseSensitive, pathSeparator);
	}

	public static char[] subarray(char[] array, int start, int end) {
		return org.eclipse.jdt.core.compiler.CharOperation.subarray(array, start, end);
	}
}
