/*
 * Checked exception for a resource node that cannot be resolved. Its message embeds either the RSE
 * exception's text or the path, in brackets.
 */
package com.weldevex.php.remoteproject.internal.core.resource.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public class UnknownResourceNodeException extends Exception {

	public UnknownResourceNodeException(SystemMessageException e) {
   		super("Unknon Resource node ["+e.toString()+"]");
	}

	public UnknownResourceNodeException(IPath path) {
  		super("Unknon Resource node ["+path.toString()+"]");
	}
}
