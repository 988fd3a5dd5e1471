/*
 * Contract for a project's transfer settings: upload, remote and local flags, an upload trigger
 * with on-save and on-run checks, an RSE host, and remote and local upload folders. The change
 * listener reads these settings to decide whether and where changed files go.
 */
package com.weldevex.php.remoteproject.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.rse.core.model.IHost;

public interface IRemoteProject {

	public static final String PROFILE_ATTRIBUTE_ID = "connectionProfile"; //$NON-NLS-1$

	public Boolean isUploadEnabled();

	/**
	 * Returns a boxed Boolean that the change listener unboxes directly, so implementations must
	 * not return null there.
	 */
	public Boolean isRemoteEnabled();

	public Boolean isLocalEnabled();

	public IProject getProject();

	public String getName();

	public UploadTrigger getUploadTrigger();

	public void setUploadTrigger(UploadTrigger newTrigger);

	public boolean isOnSaveTrigger();

	public boolean isOnRunTrigger();

	public void setUploadEnabled(Boolean uploadEnabled);

	public void setRemoteEnabled(Boolean remoteEnabled);

	public void setLocalEnabled(Boolean localEnabled);

	public void setRemoteHost(IHost host);

	public IHost getRemoteHost();

	public void setRemoteUploadFolder(IPath remoteUploadFolder);

	public IPath getRemoteUploadFolder();

	public void setLocalUploadFolder(IPath localUploadFolder);

	public IPath getLocalUploadFolder();

	public void saveSettings();
}
