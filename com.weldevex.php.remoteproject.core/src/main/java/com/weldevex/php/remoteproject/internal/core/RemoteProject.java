/*
 * Holds one workspace project's upload settings in memory: three enable flags, the remote host and
 * folder, the local folder and the upload trigger. The constructor reads every value through
 * ProjectHelper. Setters change only the in-memory copy until saveSettings writes all seven back
 * through ProjectHelper in one pass. Factory never shares instances, so a change made on one
 * instance is invisible to another until it is saved and reread.
 */
package com.weldevex.php.remoteproject.internal.core;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.UploadTrigger;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.rse.core.model.IHost;

public class RemoteProject implements IRemoteProject {
	
	/**
	 * Every call builds a new instance that rereads all settings; nothing is cached.
	 */
	public static class Factory {
		public static IRemoteProject getInstance(IProject project) {
			return new RemoteProject(project);
		}
		
		/**
		 * getProject on the workspace root returns a handle even for a project that does not
		 * exist, so the name is not checked here.
		 */
		public static IRemoteProject getInstance(String projectName) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject project = root.getProject(projectName);
			return getInstance(project);
		}
	}
	
	private RemoteProject(IProject project) {
		// A null project fails this assertion before any settings are read.
		Assert.isNotNull(project, "Error creating RemoteProject instance");
		
		this.project = project;
		// Field initializers run before the constructor body whatever their position in the class,
		// so the null defaults declared below do not overwrite the values loaded here.
		initSettings();
	}
	
	private IProject project = null;
	private UploadTrigger uploadTrigger = null;

	private Boolean uploadEnabled = null;
	private Boolean remoteEnabled = null;
	private IHost remoteHost = null;
	private IPath remoteUploadFolder = null;

	private Boolean localEnabled = null;
	private IPath localUploadFolder = null;
	
	
	public Boolean isUploadEnabled() {
		return uploadEnabled;
	}

	public Boolean isRemoteEnabled() {
		return remoteEnabled;
	}

	public Boolean isLocalEnabled() {
		return localEnabled;
	}

	public void setUploadEnabled(Boolean enabled) {
		uploadEnabled = enabled;
	}

	public void setRemoteEnabled(Boolean enabled) {
		remoteEnabled = enabled;
	}

	public void setLocalEnabled(Boolean enabled) {
		localEnabled = enabled;
	}

	public IProject getProject() {
		return project;
	}

	public String getName() {
		return project.getName();
	}

	public void setUploadTrigger(UploadTrigger mode) {
		uploadTrigger = mode;
	}

	public UploadTrigger getUploadTrigger() {
		return uploadTrigger;
	}

	public void saveSettings() {
		saveSettings(getProject());
	}

	/**
	 * This calls equals on the trigger, so the trigger must be non-null, loaded or set beforehand,
	 * or a NullPointerException is thrown; the same holds for isOnRunTrigger.
	 */
	public boolean isOnSaveTrigger() {
		return uploadTrigger.equals(UploadTrigger.ON_SAVE);
	}

	public boolean isOnRunTrigger() {
		return uploadTrigger.equals(UploadTrigger.ON_RUN);
	}

	public IHost getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(IHost host) {
		remoteHost = host;
	}

	public void setRemoteUploadFolder(IPath path) {
		remoteUploadFolder = path;
	}

	public IPath getRemoteUploadFolder() {
		return remoteUploadFolder;
	}

	public void setLocalUploadFolder(IPath path) {
		localUploadFolder = path;
	}

	public IPath getLocalUploadFolder() {
		return localUploadFolder;
	}

	/**
	 * Each step reads one setting for the project through ProjectHelper into its field; no step
	 * uses another's result.
	 */
	private void initSettings() {
		initUploadEnabled();
		initRemoteEnabled();
		initRemoteHost();
		initRemoteUploadFolder();
		initLocalEnabled();
		initLocalUploadFolder();
		initUploadTrigger();
	}

	private boolean initRemoteEnabled() {
		Boolean isEnabled = ProjectHelper.isRemoteEnabled(getProject());
		setRemoteEnabled(isEnabled);
		return isEnabled;
	}

	private void initRemoteHost() {
		IHost host = ProjectHelper.getRemoteHost(getProject());
		setRemoteHost(host);
	}

	private void initRemoteUploadFolder() {
		IPath path = ProjectHelper.getRemoteUploadFolder(getProject());
		setRemoteUploadFolder(path);
	}

	private boolean initUploadEnabled() {
		Boolean isEnabled = ProjectHelper.isUploadEnabled(getProject());
		setUploadEnabled(isEnabled);
		return isEnabled;
	}
	
	private boolean initLocalEnabled() {
		Boolean isEnabled = ProjectHelper.isLocalEnabled(getProject());
		setLocalEnabled(isEnabled);
		return isEnabled;
	}
	
	private void initUploadTrigger() {
		UploadTrigger trigger = ProjectHelper.getUploadTrigger(getProject());
		setUploadTrigger(trigger);
	}

	private void initLocalUploadFolder() {
		IPath uploadFolder = ProjectHelper.getLocalUploadFolder(getProject());
		setLocalUploadFolder(uploadFolder);
	}
	
	/**
	 * Passes each field to ProjectHelper as it stands, nulls included; the setters themselves
	 * persist nothing.
	 */
	private void saveSettings(IProject project) {
		Assert.isNotNull(project);
		saveUploadEnabled();
		saveRemoteEnabled();
		saveRemoteHost();
		saveRemoteUploadPath();
		saveLocalEnabled();
		saveLocalUploadFolder();
		saveUploadTrigger();
	}

	private void saveRemoteHost() {
		ProjectHelper.setRemoteHost(getProject(), remoteHost);
	}

	private void saveRemoteUploadPath() {
		ProjectHelper.setRemoteUploadFolder(getProject(), remoteUploadFolder);
	}

	private void saveUploadEnabled() {
		ProjectHelper.setUploadEnabled(getProject(), uploadEnabled);
	}

	private void saveRemoteEnabled() {
		ProjectHelper.setRemoteEnabled(getProject(), remoteEnabled);
	}

	private void saveLocalEnabled() {
		ProjectHelper.setLocalEnabled(getProject(), localEnabled);
	}
	
	private void saveLocalUploadFolder() {
		ProjectHelper.setLocalUploadFolder(getProject(), localUploadFolder);
	}

	private void saveUploadTrigger() {
		ProjectHelper.setUploadTrigger(getProject(), uploadTrigger);
	}
}
