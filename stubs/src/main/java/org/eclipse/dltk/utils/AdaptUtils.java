/*
 * Stand-in for DLTK's org.eclipse.dltk.utils.AdaptUtils: adapts an object,
 * handed on to the platform's Adapters.
 */
package org.eclipse.dltk.utils;

import org.eclipse.core.runtime.Adapters;

public class AdaptUtils {

	public static <T> T getAdapter(Object object, Class<T> adapterType) {
		return Adapters.adapt(object, adapterType);
	}
}
