/*
 * Stand-in for RSE's IRSESystemType: a kind of remote system, such as SSH.
 */
package org.eclipse.rse.core;

public interface IRSESystemType {

	String getId();

	String getLabel();
}
