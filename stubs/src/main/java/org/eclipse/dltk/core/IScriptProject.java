/*
 * Stand-in for DLTK's org.eclipse.dltk.core.IScriptProject: a script project
 * of the model, giving its workspace project.
 */
package org.eclipse.dltk.core;

import org.eclipse.core.resources.IProject;

/**
 * Only getProject, unlike DLTK's interface, which declares many more.
 */
public interface IScriptProject extends IModelElement {

	IProject getProject();
}
