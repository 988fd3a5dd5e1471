/*
 * Stand-in for RSE's ISubSystem: a service of a host, known by its type.
 */
package org.eclipse.rse.core.subsystems;

public interface ISubSystem {

	Class<?> getServiceType();
}
