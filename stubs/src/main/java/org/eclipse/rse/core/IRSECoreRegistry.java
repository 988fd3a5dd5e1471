/*
 * Stand-in for RSE's IRSECoreRegistry: the registry of the system types.
 */
package org.eclipse.rse.core;

public interface IRSECoreRegistry {

	IRSESystemType[] getSystemTypes();
}
