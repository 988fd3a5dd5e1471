/*
 * Handles workspace change events for projects that RemoteProjectEventManager has registered. Each
 * event is first checked at root level: a closed project ends processing, deleted projects are
 * unregistered, and opened projects may be registered. Otherwise a ChangedFilesVisitor groups the
 * changed deltas by project, and each project's resource visitor filters them. The remaining
 * deltas go either to a ChangeManagerJob for the remote host or to a background job that copies
 * them into the local upload folder. Every contributed additional action then receives the same
 * filtered deltas.
 */
package com.weldevex.php.remoteproject.core.events;

import com.weldevex.php.remoteproject.core.Activator;
import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.connection.IRemoteConnectionProfile;
import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;
import com.weldevex.php.remoteproject.internal.core.MessageDelegator;
import com.weldevex.php.remoteproject.internal.core.RemoteProject;
import com.weldevex.php.remoteproject.internal.core.resource.model.IResourceNode;
import com.weldevex.php.remoteproject.internal.core.resource.model.LocalResourceNode;
import com.weldevex.php.remoteproject.internal.core.resource.transfer.ChangeManagerJob;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.zend.sdklib.mapping.IMappingModel;
import org.zend.sdklib.mapping.MappingModelFactory;

/**
 * Listens for resource changes in the workspace and transfers the changed
 * resources of registered projects to their configured remote or local
 * location.
 */
final class RemoteProjectEvent implements IResourceChangeListener {

	/**
	 * Extension point id; only its elements named additionalAction with a class attribute are
	 * used.
	 */
	private static final String ACTIONS_EXTENSION = "com.weldevex.php.remoteproject.core.additionalAction"; //$NON-NLS-1$

	private List<IAdditionalAction> additionalActions = new ArrayList<IAdditionalAction>();

	/**
	 * Actions are loaded once per listener instance, so contributions only change when the
	 * manager's start creates a new listener.
	 */
	public RemoteProjectEvent() {
		additionalActions = getAdditionalActions();
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		// Returns an empty array unless the delta is rooted at the workspace root, so the
		// root-level checks below then find nothing.
		IResourceDelta[] affectedChildren = getAffectedChildren(delta);

		// Events without a delta, such as pre-close or pre-delete notifications, have nothing to
		// transfer. Any closed project ends handling of the whole event.
		if (delta == null || isClosed(affectedChildren)) {
			return;
		}
		// isDeleted returns null rather than an empty array when no project was removed. A
		// deletion ends handling of the event even if other projects changed.
		IProject[] deletedProject = isDeleted(affectedChildren);
		if (deletedProject != null) {
			// unregister deleted projects
			for (IProject project : deletedProject) {
				RemoteProjectEventManager.unregisterProject(project);
			}
			return;
		}

		// isOpened registers projects as a side effect, so it has to run even though the event is
		// then dropped.
		if (isOpened(affectedChildren)) {
			// opened projects have already been registered by isOpened
			return;
		}
		// Gather information about all changed projects
		ChangedFilesVisitor visitor = new ChangedFilesVisitor();
		try {
			// Walks the whole delta tree once and collects changed deltas for every project it
			// touches.
			delta.accept(visitor);
		} catch (CoreException e) {
			Activator.logError(e);
			return;
		}
		// One event can trigger a number of changed projects
		for (IProject project : visitor.getAllProjects()) {
			if (!project.isAccessible()) {
				// if the project is not opened, nothing can be done here
				continue;
			}
			try {
				// Only projects in the manager's registry are transferred; all other projects in
				// the event are skipped.
				if (!RemoteProjectEventManager.isRegistered(project)) {
					continue;
				}
				IRemoteProject rp = RemoteProject.Factory.getInstance(project);
				// A registered project whose trigger is no longer on-save is removed from the
				// registry. Once the registry is empty, the listener itself is removed.
				if (!rp.isOnSaveTrigger()) {
					RemoteProjectEventManager.unregisterProject(project);
					continue;
				}
				IResourceDelta[] changedFiles = getChangedFiles(visitor,
						project);

				// The filtered deltas can be empty when every change is excluded by the project's
				// filter.
				if (changedFiles.length == 0) {
					continue;
				}
				// Remote takes precedence: if both remote and local are enabled, only the remote
				// transfer runs.
				if (rp.isRemoteEnabled()) {
					IRemoteConnectionProfile rcp = ProjectHelper
							.getRemoteConnectionProfile(rp);
					// A new ChangeManagerJob is built for each project and event from the
					// project's connection profile. It must connect before transferFilesChanges is
					// called.
					ChangeManagerJob action = new ChangeManagerJob(rcp);
					action.connect(new NullProgressMonitor());
					action.transferFilesChanges(changedFiles);
				} else if (rp.isLocalEnabled()) {
					copyLocalFiles(changedFiles, rp);
				}

				// For local mode the copy job has only been scheduled at this point, so actions
				// may run before the files reach the upload folder.
				if (rp.isRemoteEnabled() || rp.isLocalEnabled()) {
					for (IAdditionalAction action : additionalActions) {
						action.performAction(project, changedFiles);
					}
				}
			} catch (Exception ex) {
				// Failures are reported per project, and the loop moves on to the next project in
				// the event.
				MessageDelegator.handleException(ex, project);
			}
		}
	}

	/**
	 * Copies the deltas in a background job that captures the delta array and the project
	 * settings. The caller returns as soon as the job is scheduled.
	 */
	private void copyLocalFiles(final IResourceDelta[] changedFiles,
			final IRemoteProject rp) {
		Job job = new Job(Messages.RemoteProjectEvent_UploadResources_JobName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(
						Messages.RemoteProjectEvent_UploadingChangedResources_TaskName,
						IProgressMonitor.UNKNOWN);
				// The mapping model is built from the project's location on disk. getPath uses it
				// to translate project-relative paths into package paths.
				IMappingModel model = MappingModelFactory
						.createDefaultModel(rp.getProject().getLocation()
								.toFile());

				try {
					for (IResourceDelta delta : changedFiles) {
						IPath path = null;
						// Delta kinds other than added, changed and removed are ignored.
						switch (delta.getKind()) {
						case IResourceDelta.ADDED: // fall through
						case IResourceDelta.CHANGED:
							path = getPath(model, delta);
							if (path == null) {
								break;
							}
							handleChange(rp, path, delta);
							break;
						case IResourceDelta.REMOVED:
							path = getPath(model, delta);
							if (path == null) {
								break;
							}
							handleDelete(rp, path);
							break;
						}
					}
				} catch (IOException e) {
					return new Status(IStatus.ERROR,
							Activator.getId(),
							Messages.RemoteProjectEvent_CouldNotUploadResource_Error,
							e);
				} finally {
					// Runs on both success and error, so the progress task is always closed.
					monitor.done();
				}
				return Status.OK_STATUS;
			}

		};
		// DECORATE is the lowest job priority, so the copy yields to other pending jobs.
		job.setPriority(Job.DECORATE);
		job.schedule();
	}

	private boolean handleDelete(IRemoteProject rp, IPath path) {
		// Target is the local upload folder joined with the mapped path. For example, /srv/site
		// plus public/a.php gives /srv/site/public/a.php.
		String deletePath = rp.getLocalUploadFolder().append(path).toOSString();
		File deleteFile = new File(deletePath);
		return delete(deleteFile);
	}

	/**
	 * Copies a changed resource to its location in the local upload folder.
	 */
	private boolean handleChange(IRemoteProject rp, IPath path,
			IResourceDelta delta) throws IOException {
		// Builds the same destination as handleDelete, so a file that is changed and later deleted
		// resolves to one location.
		String destination = rp.getLocalUploadFolder().append(path).toOSString();
		File destFile = new File(destination);

		// if directory we need to create all the directories
		File sourceFile = delta.getResource().getLocation().toFile();
		// Directories are created, not copied. The method returns true if the directory already
		// exists or mkdirs succeeds.
		if (sourceFile.isDirectory()) {
			return destFile.isDirectory() || destFile.mkdirs();
		}

		File parentFolder = destFile.getParentFile();
		if (!parentFolder.exists()) {
			parentFolder.mkdirs();
		}
		// create file if not exists
		if (!destFile.exists()) {
			destFile.setExecutable(true, false);
			destFile.setReadable(true, false);
			destFile.setWritable(true, false);
			try {
				// A creation failure is rethrown with the destination path in its message. This
				// aborts the whole copy job.
				destFile.createNewFile();
			} catch (IOException e) {
				String message = MessageFormat
						.format(Messages.RemoteProjectEvent_CouldNotCreatNewFile_Error,
								destFile.getAbsolutePath());
				throw new IOException(message, e);
			}
		}

		Path sourcePath = FileSystems.getDefault().getPath(
				sourceFile.getAbsolutePath());
		Path targetPath = FileSystems.getDefault().getPath(
				destFile.getAbsolutePath());
		// The destination always exists here, either from before or just created, so without
		// REPLACE_EXISTING the copy would fail with FileAlreadyExistsException.
		Files.copy(sourcePath, targetPath,
				StandardCopyOption.REPLACE_EXISTING);

		return true;
	}

	/**
	 * Matches a project child whose flags equal exactly OPEN and that is now inaccessible, meaning
	 * it was just closed. A delta that carries other flags along with OPEN does not match.
	 */
	private boolean isClosed(IResourceDelta[] affectedChildren) {
		for (IResourceDelta subDelta : affectedChildren) {
			// check for closed project
			IResource subResource = subDelta.getResource();
			if (subResource.getType() == IResource.PROJECT
					&& subDelta.getFlags() == IResourceDelta.OPEN
					&& !subResource.isAccessible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reached only when isClosed found nothing, so a child whose flags equal exactly OPEN here is
	 * a project that was just opened. Its children of the root are projects, which is what makes
	 * the cast valid.
	 */
	private boolean isOpened(IResourceDelta[] affectedChildren) {
		boolean opened = false;
		for (IResourceDelta resourceDelta : affectedChildren) {
			IResource resource = resourceDelta.getResource();
			if (!(resource.getProject() instanceof IProject)) {
				continue;
			}

			if (resourceDelta.getFlags() == IResourceDelta.OPEN) {
				opened = true;
				IProject project = (IProject) resource;
				if (!RemoteProjectEventManager.isRegistered(project)) {
					IRemoteProject rp = RemoteProject.Factory
							.getInstance(project);
					// Requires remote mode and the on-save trigger. registerProject itself also
					// checks upload enablement before adding the project.
					if (rp.isRemoteEnabled() && rp.isOnSaveTrigger()) {
						RemoteProjectEventManager.registerProject(project);
					}
				}
			}
		}
		return opened;
	}

	/**
	 * Collects every project child of the root whose delta kind is REMOVED, or returns null if
	 * there are none.
	 */
	private IProject[] isDeleted(IResourceDelta[] affectedChildren) {
		List<IProject> deletedProjects = new ArrayList<IProject>(1);
		for (IResourceDelta subDelta : affectedChildren) {
			// check for deleted project
			IResource subResource = subDelta.getResource();
			if (subResource.getType() == IResource.PROJECT
					&& subDelta.getKind() == IResourceDelta.REMOVED) {
				deletedProjects.add((IProject) subResource);
			}
		}
		if (deletedProjects.size() > 0) {
			IProject[] deletedProject = new IProject[deletedProjects.size()];
			return deletedProjects.toArray(deletedProject);
		}
		return null;
	}

	private IResourceDelta[] getAffectedChildren(IResourceDelta delta) {
		if (delta != null) {
			IResource resource = delta.getResource();
			if (resource.getType() == IResource.ROOT) {
				return delta.getAffectedChildren();
			}
		}
		return new IResourceDelta[] {};
	}

	/**
	 * Asks the mapping model for the project-relative path's package path under appdir and drops
	 * its first segment. For example, x/public/a.php becomes public/a.php. Without a mapping, it
	 * falls back to the plain project-relative path.
	 */
	private IPath getPath(IMappingModel model, IResourceDelta delta)
			throws IOException {
		String changedFile = null;
		IPath path = null;
		if (model != null) {
			changedFile = model
					.getPackagePath(
							"appdir", delta //$NON-NLS-1$
									.getResource().getProjectRelativePath()
									.toString());
			if (changedFile != null) {
				path = new org.eclipse.core.runtime.Path(changedFile)
						.removeFirstSegments(1);
			}
		}
		return path != null ? path : delta.getResource()
				.getProjectRelativePath();
	}

	/**
	 * Deletes depth-first and stops at the first child it fails to delete, leaving the remaining
	 * entries in place. A file that does not exist counts as success.
	 */
	private boolean delete(File file) {

		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				String[] children = file.list();
				for (int i = 0; i < children.length; i++) {
					boolean result = delete(new File(file, children[i]));
					if (!result) {
						return false;
					}
				}
			}
			return file.delete();
		} else {
			// the file is already deleted
			return true;
		}

	}

	private IResourceDelta[] getChangedFiles(ChangedFilesVisitor visitor,
			IProject project) {
		List<IResourceDelta> changedFiles = visitor.getChangedFiles(project);

		// The visitor must be initialized before any node accepts it.
		IResourceNodeVisitor filter = ProjectHelper.getVisitor(project);
		filter.init();
		changedFiles = applyFilters(changedFiles, filter);
		return changedFiles.toArray(new IResourceDelta[changedFiles.size()]);
	}

	private List<IResourceDelta> applyFilters(List<IResourceDelta> deltas,
			IResourceNodeVisitor filter) {
		List<IResourceDelta> result = new ArrayList<IResourceDelta>();
		for (IResourceDelta delta : deltas) {
			IResource resource = delta.getResource();
			// Each resource is wrapped in a parentless node. The delta is kept unless visiting the
			// node marks it as excluded.
			IResourceNode node = new LocalResourceNode(null, resource);
			node.accept(filter);
			if (!node.isExcluded()) {
				result.add(delta);
			}
		}
		return result;
	}

	/**
	 * Reads the extension registry and skips elements with other names. Instantiation failures are
	 * logged and skipped, and objects that are not IAdditionalAction are dropped silently.
	 */
	private List<IAdditionalAction> getAdditionalActions() {
		List<IAdditionalAction> result = new ArrayList<IAdditionalAction>();
		IExtensionRegistry er = Platform.getExtensionRegistry();
		IConfigurationElement[] ce = er
				.getConfigurationElementsFor(ACTIONS_EXTENSION);

		for (IConfigurationElement e : ce) {
			if (!"additionalAction".equals(e.getName())) { //$NON-NLS-1$
				continue;
			}
			try {
				Object contribution = e.createExecutableExtension("class"); //$NON-NLS-1$
				if (contribution instanceof IAdditionalAction) {
					result.add((IAdditionalAction) contribution);
				}
			} catch (CoreException ex) {
				Activator.logError(ex);
			}
		}
		return result;
	}
}
