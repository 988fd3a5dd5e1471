/*
 * Stand-in for RSE's IFileServiceSubSystem: the subsystem of a host that gives
 * its file service.
 */
package org.eclipse.rse.subsystems.files.core.servicesubsystem;

import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.files.IFileService;

public interface IFileServiceSubSystem extends ISubSystem {

	IFileService getFileService();
}
