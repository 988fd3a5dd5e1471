/*
 * Stand-in for DLTK's org.eclipse.dltk.core.IModelElement: an element of the
 * script model, which Remote Project adapts its callers' objects to.
 */
package org.eclipse.dltk.core;

/**
 * Declares none of DLTK's IModelElement methods.
 */
public interface IModelElement {
}
