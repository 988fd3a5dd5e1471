/*
 * Uploads workspace resources to a remote host through an RSE file service as a background job,
 * and mirrors resource deltas to that host by uploading, creating folders or deleting. A caller
 * sets the resources with upload(IResource[], ...), which schedules the job. run then calls
 * upload(monitor), which fills parallel arrays (remote parent, name, binary flag, encodings) with
 * one slot per resource and walks them to create folders and upload files. The delta methods fill
 * the same arrays plus local files and relative paths, and retry each change. Every path is built
 * from the host, target path and remote root read in the constructor, and console output is
 * grouped into colored sessions that are closed before the color changes.
 */
package com.weldevex.php.remoteproject.internal.core.resource.transfer;

import com.weldevex.php.remoteproject.core.Activator;
import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.connection.IRemoteConnectionProfile;
import com.weldevex.php.remoteproject.internal.core.connection.RemoteConnectionRunnable;
import com.weldevex.php.remoteproject.internal.core.utils.MessageColorEnum;
import com.weldevex.php.remoteproject.internal.core.utils.ProjectHelper;
import com.weldevex.php.remoteproject.internal.core.utils.RSEUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.services.files.IHostFile;
import org.eclipse.rse.services.files.RemoteFileIOException;

@SuppressWarnings("restriction")
public class UploadManager extends TransportJob {

	/**
	 * Color for normal console sessions; error output switches to RED and then back to this color.
	 */
	private MessageColorEnum OK_COLOR_BLUE = MessageColorEnum.BLUE;
	/**
	 * Target path from the connection profile, placed between the remote root folder and each
	 * resource's project-relative parent.
	 */
	private String uploadPath;
	private IHost host;
	/**
	 * Initial directory of the host, used as the base of every remote parent path.
	 */
	private IPath remoteRootFolder;
	/**
	 * Resources for the scheduled job; upload(IResource[], ...) must set them before run executes.
	 */
	private IResource[] files;
	
	/**
	 * A SystemMessageException from the upload becomes an ERROR status carrying its message.
	 * OperationCanceledException from a cancel is not caught here.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		try {
			upload(monitor);
		} catch (SystemMessageException e) {
			return new Status(IStatus.ERROR, Activator.getId(), e.getMessage());
		}
		
		return new Status(IStatus.OK, Activator.getId(), "Completed"); //$NON-NLS-1$
	}
	
	/**
	 * Resolves the project's connection profile and delegates to the profile constructor.
	 */
	public UploadManager(IRemoteProject rp) {
		this(ProjectHelper.getRemoteConnectionProfile(rp));
	}
	
	/**
	 * Host, target path and remote root are read once, so the job uses the initial directory known
	 * at construction time.
	 */
	public UploadManager(IRemoteConnectionProfile remoteConnectionProfile) {
		super(Messages.UploadManager_UploadResources_JobName);
		host = remoteConnectionProfile.getHost();
		uploadPath=remoteConnectionProfile.getTargetPath().toString();
		remoteRootFolder = new Path(RSEUtil.getInitialDirectory(host));			
	}

	/**
	 * Returns at once; the transfer itself happens later in run, which uses the job's own monitor.
	 */
	public void upload(IResource[] files, IProgressMonitor monitor) {
		this.files = files;
		schedule();
	}

	public void upload(IProgressMonitor monitor) throws SystemMessageException {
		// Index i of every array below describes files[i].
		int size = files.length;
		String[] remoteParents = new String[size];
		String[] remoteFiles = new String[size];
		boolean[] isBinary = new boolean[size];
		String[] hostEncodings = new String[size];
		String[] srcEncodings = new String[size];
		// Prepare resources changes
		prepareUpload(files, size, remoteParents, remoteFiles, isBinary, hostEncodings, srcEncodings);
		
		executeUpload(remoteParents, remoteFiles, isBinary, hostEncodings, srcEncodings, monitor);

	}

	/**
	 * Every resource is sent as binary with null host and source encodings, so no encoding
	 * conversion is requested.
	 */
	private void prepareUpload(IResource[] files, int size, String[] remoteParents, String[] remoteFiles,
			boolean[] isBinary, String[] hostEncodings, String[] srcEncodings) {
		for (int i = 0; i < size; i++) {
			IResource file = files[i];
			remoteParents[i] = getRemoteParent(uploadPath, file);
			remoteFiles[i] = file.getName();
			isBinary[i] = true;
			hostEncodings[i] = null;
			srcEncodings[i] = null;
		}
	}
	
	
	/**
	 * Fills the transfer arrays from the given resource deltas.
	 */
	protected void prepareUpload(IResourceDelta[] allEffectedChildren, String[] remoteParents, String[] remoteFiles,
			File[] localFiles, boolean[] isBinary, String[] hostEncodings, String[] srcEncodings,String[] relativePaths) {
		// The arrays must be at least as long as allEffectedChildren; slot i of each array
		// describes delta i.
		for (int i = 0; i < allEffectedChildren.length; i++) {
			IResourceDelta rn = allEffectedChildren[i];
			remoteParents[i] = getRemoteParent(uploadPath, rn.getResource());
			remoteFiles[i] = rn.getResource().getName();
			// The local file is what executeTransferChange later inspects to choose between
			// upload, folder creation and remote delete.
			localFiles[i] = rn.getResource().getLocation().toFile();
			relativePaths[i] = rn.getProjectRelativePath().toString();
			isBinary[i] = true;
			hostEncodings[i] = null;
			srcEncodings[i] = null;
		}
	}
	

	/**
	 * Execute the delta resources upload to the remote server
	 */
	protected void executeTransferChanges(String[] remoteParents, String[] remoteFiles, File[] localFiles, boolean[] isBinary, String[] hostEncodings,
			String[] srcEncodings, IProgressMonitor monitor, String[] relativePaths) {
		IFileService fileService = RSEUtil.getFileService(host);
		Integer totalFiles = 0;
		startConsoleSession(OK_COLOR_BLUE);
		// Started before the loop so the summary time covers all changes, retries and console
		// writes included.
		StopWatch summerySW = new StopWatch();
		for (int i=0; i < remoteFiles.length;i++) {
			String message = MessageFormat.format(Messages.UploadManager_UploadingResource_Info, localFiles[i]);
			writeMessageToConsole(message);
			StopWatch sw = new StopWatch();
			// each change is attempted up to 5 times
			for (int attemptsCounter = 0; attemptsCounter < 5; attemptsCounter++) {
				try {
					executeTransferChange(fileService, remoteParents[i],
										  remoteFiles[i], localFiles[i],
										  isBinary[i], hostEncodings[i],
										  srcEncodings[i], relativePaths[i],
										  monitor);
					// attemptsCounter + 1 gives a 1-based attempt number. break ends the retries
					// after the first success, so totalFiles counts changes, not attempts.
					message = MessageFormat.format(Messages.UploadManager_UploadAttemptResult_Info, attemptsCounter + 1, formatSuccessMessage(remoteParents[i], remoteFiles[i], localFiles[i].toString(), sw.getElapsed()));
					writeMessageToConsole(message);
					totalFiles++;
					break;
				} catch (SystemMessageException e) {
					// The blue session is closed and a red one is opened just for this error line,
					// then blue resumes for the next attempt. An entry that fails every attempt is
					// not counted and the loop moves on.
					endConsoleSession();
					startConsoleSession(MessageColorEnum.RED);
					message = MessageFormat.format(Messages.UploadManager_UploadAttemptResult_Info, attemptsCounter + 1,
							formatErrorMessage(remoteFiles[i], localFiles[i].toString(), e));
					writeMessageToConsole(message);
					endConsoleSession();
					startConsoleSession(OK_COLOR_BLUE);
				}
			}
		}
		// Closes the last blue session and opens a fresh one so the summary prints as its own
		// block.
		endConsoleSession();
		startConsoleSession(OK_COLOR_BLUE);
		writeSummeryToConsole(formatUploadSummery(totalFiles, summerySW.getElapsed()));
		endConsoleSession();
	}

	/**
	 * Branches on the local file. An existing file is uploaded after its remote parent hierarchy
	 * is created. An existing directory is created remotely as remoteParent/name. A missing local
	 * file means the resource was deleted, so its remote counterpart is removed.
	 */
	protected void executeTransferChange(IFileService fileService, String remoteParent, String remoteFile,
			File localFile, boolean isBinary, String hostEncoding, String srcEncoding,
			String relativePath, IProgressMonitor monitor) throws SystemMessageException {
		File file = new File(localFile.toString());

		if (file.exists()) {
			if (file.isFile()) {
				RSEUtil.createHirarchy(fileService, remoteParent, monitor);
				fileService.upload(localFile, remoteParent, remoteFile,
						isBinary, srcEncoding, hostEncoding, monitor);
			} else { // create
						// directory
						// resource
				IPath p = new Path(remoteParent).append(new Path(localFile.getName()));
				RSEUtil.createHirarchy(fileService, p.toString(), monitor);
			}
		} else {
		   // delete remote file
			deleteRemoteFile(remoteParent, remoteFile, monitor, fileService, file);
		}
		
	}
	
	
	
	/**
	 * Unlike the delta path, this path makes one attempt per file. A failure is printed in red and
	 * does not stop the loop or reach run.
	 */
	private void executeUpload(String[] remoteParents, String[] remoteFiles, boolean[] isBinary, String[] hostEncodings,
			String[] srcEncodings, IProgressMonitor monitor) throws SystemMessageException {
		IFileService fileService = RSEUtil.getFileService(host);
		monitor.subTask("Uploading Files"); //$NON-NLS-1$

		StopWatch summerySW = new StopWatch();
		Integer totalFiles = 0;

		// Entries checked before a file's parent hierarchy is created, so files sharing a parent
		// call createHirarchy once per run.
		Set<String> remoteParentsExist = new HashSet<String>();
		boolean consoleStarted = false;
		// The total is the entry count, but worked(1) is reported only after a successful file
		// upload; folders and failed uploads do not advance the bar.
		monitor.beginTask("Upload Files to remote server", remoteFiles.length); //$NON-NLS-1$

		for (int i = 0; i < remoteFiles.length; i++) {
			// Cancellation is checked before each entry, so an upload in progress finishes before
			// the job stops.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			// Resolved again from files[i]; entries whose local file no longer exists are skipped
			// without a message.
			File file = files[i].getLocation().toFile();
			
			if (file.exists()) {
				if (file.isDirectory()) {
					//create directory resource
					IPath p = new Path(remoteParents[i]).append(new Path(remoteFiles[i]));
					// A console line is written only when createHirarchy returns true.
					if (RSEUtil.createHirarchy(fileService, p.toString(), monitor)) {
						// The console session is opened lazily at the first message, so a run with
						// nothing to report opens it only for the summary.
						if (!consoleStarted) {
							startConsoleSession(OK_COLOR_BLUE);	
							consoleStarted = true;
						}
						writeMessageToConsole(formatFolderSucessMessage(remoteParents[i],
								remoteFiles[i], files[i].getProjectRelativePath()));
					}
					remoteParentsExist.add(remoteFiles[i]);
					continue;
				} else {
					if (!remoteParentsExist.contains(remoteParents[i])) {
						RSEUtil.createHirarchy(fileService, remoteParents[i], monitor);
						remoteParentsExist.add(remoteParents[i]);
					}

					monitor.subTask(file.getName());
					try {
						StopWatch sw = new StopWatch();
						monitor.setTaskName(remoteFiles[i]);
						fileService.upload(file, remoteParents[i], remoteFiles[i], isBinary[i], srcEncodings[i], hostEncodings[i], monitor);
						monitor.worked(1);
						if (!consoleStarted) {
							startConsoleSession(OK_COLOR_BLUE);
							consoleStarted = true;
						}
						writeMessageToConsole(formatSuccessMessage(remoteParents[i], remoteFiles[i], files[i].getProjectRelativePath().toString(), sw.getElapsed()));
						totalFiles++;
					} catch (SystemMessageException ex) {
						// Closes any open blue session, prints the error in red, and marks the
						// console closed so the next success reopens blue.
						if (consoleStarted) {
							endConsoleSession();	
						}
						startConsoleSession(MessageColorEnum.RED);
						IPath remotePath =  new Path(remoteParents[i]).append(remoteFiles[i]);
						writeMessageToConsole(formatErrorMessage(remotePath
								.toString(), files[i].getName(), ex));
						endConsoleSession();
						consoleStarted = false;
					}
				}
			}			
		}
		
		// Makes sure a session is open for the summary, whether or not any message was written.
		if (!consoleStarted) {
			startConsoleSession(OK_COLOR_BLUE);
		}
		writeSummeryToConsole(formatUploadSummery(totalFiles, summerySW.getElapsed()));
		endConsoleSession();		
	}

	/**
	 * Looks up the remote entry first, and deletes and reports it only when it exists, so a file
	 * already missing on the host is not an error.
	 */
	private void deleteRemoteFile(String remoteParent, String remoteFile, IProgressMonitor monitor,
			IFileService fileService, File localFile) throws SystemMessageException {
		IHostFile file = fileService.getFile(remoteParent, remoteFile, monitor);
		if (file.exists()) {
			StopWatch sw = new StopWatch();
			fileService.delete(remoteParent, remoteFile, monitor);
			startConsoleSession(MessageColorEnum.GREEN);
			writeMessageToConsole(formatDeleteMessage(remoteFile,
					fileService, sw.getElapsed()));
			endConsoleSession();
		}
	}

	/**
	 * Example: remote root "/home/u", target "www", resource "src/a/b.php". removeLastSegments(1)
	 * gives "src/a", appending to the target gives "www/src/a", and the result is
	 * "/home/u/www/src/a".
	 */
	private String getRemoteParent(String remoteFolder, IResource rn) {
		IPath remoteRoot = new Path(remoteFolder);
		String relativePath = remoteRoot.append(rn.getProjectRelativePath().removeLastSegments(1)).toString();
		
		return remoteRootFolder.append(relativePath).toString();

	}
	

	/**
	 * Reuses the delta preparation only for the parent and name arrays, then deletes every entry
	 * with a single deleteBatch call. The NullProgressMonitor means the delete cannot be
	 * cancelled. A failure is printed as a stack trace and not passed to the caller.
	 */
	public void deleteRemoteFiles(IResourceDelta[] allEffectedChildren) {
		int size = allEffectedChildren.length;
		String[] remoteParents = new String[size];
		String[] remoteFiles = new String[size];
		File[] localFiles = new File[size];
		boolean[] isBinary = new boolean[size];
		String[] hostEncodings = new String[size];
		String[] srcEncodings = new String[size];
		String[] relativePaths = new String[size];
		IProgressMonitor monitor = new NullProgressMonitor();
		prepareUpload(allEffectedChildren, remoteParents, remoteFiles,
				localFiles, isBinary, hostEncodings, srcEncodings, relativePaths);
		IFileService fileService = RSEUtil.getFileService(host);
		try {
			fileService.deleteBatch(remoteParents, remoteFiles, monitor);
		} catch (SystemMessageException e) {
			e.printStackTrace();
		}
	}

	public void connect(IProgressMonitor progress) throws Exception {
		// Runs the connection synchronously on the caller's thread with the given monitor. An
		// exception the runnable stored instead of throwing is rethrown here.
		RemoteConnectionRunnable runnable = new RemoteConnectionRunnable(host);
		try {
			runnable.run(progress);
			if (runnable.getException() != null) {
				throw runnable.getException();
			}
		} catch (InvocationTargetException e) {
			throw e;
		} catch (InterruptedException e) {
			throw e;
		}
	}

	/**
	 * Works on the runnable the caller passes in; connect keeps no reference to the runnable it
	 * creates.
	 */
	public void disconnect(RemoteConnectionRunnable runnable) {
		runnable.disconnect();
	}
	
	private String formatFolderSucessMessage(String remoteParent, String remoteFile, IPath localFile) {
		IPath path = new Path(remoteParent).append(remoteFile);
		return MessageFormat.format(Messages.UploadManager_CreateFolderMessage,
				                    localFile.toString(),
				                    path.toString());

	}
	
	/**
	 * For a RemoteFileIOException the wrapped remote exception's trimmed message replaces the
	 * outer message.
	 */
	private String formatErrorMessage(String remoteFile, String localFile,
			Exception e) {
		String message = e.getMessage();
		if (e instanceof RemoteFileIOException) {
			RemoteFileIOException ioException = (RemoteFileIOException) e;
			message = ioException.getRemoteException().getMessage().trim();
		}
		return MessageFormat.format(Messages.UploadManager_FailUploadMessage,
						  localFile, remoteFile, message);
	}

	private String formatSuccessMessage(String remoteParent, String remoteFile,
						       String localFile, long ms) {
		IPath path = new Path(remoteParent).append(remoteFile);
		return MessageFormat.format(Messages.UploadManager_SuccessUploadMessage, localFile, path.toString(), ms);
	}

	/**
	 * The message holds the file name and the elapsed milliseconds.
	 */
	private String formatDeleteMessage(String remoteFile,
			IFileService fileService, long ms) {
		return MessageFormat.format(Messages.UploadManager_DeleteMessage, remoteFile, ms);
	}

	
	/**
	 * Builds a fixed-width text block with the uploaded count, the raw elapsed value and the
	 * current time from Calendar at the moment of formatting.
	 */
	private String formatUploadSummery(Integer totalFiles, long elapsed) {
		StringBuilder sb = new StringBuilder();
		sb.append("---------------------------------------- Upload completed -------------------------------\n")
			.append("[").append(totalFiles).append("] files were uploaded to server time elapsed: [")
			.append(elapsed).append("]")
			.append(" date [").append(Calendar.getInstance().getTime()).append("]")
			.append("\n")
			.append("-----------------------------------------------------------------------------------------");
		return sb.toString();
	}
	
}
