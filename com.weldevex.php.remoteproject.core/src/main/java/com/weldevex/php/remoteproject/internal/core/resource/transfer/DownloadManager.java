/*
 * Downloads the selected part of a remote resource model into a local directory, either as a
 * scheduled job or through a direct call. download starts at the model root and walks it with
 * downloadFilesIntoProject. That method skips unselected or excluded nodes, loads unexpanded
 * directories on demand and reapplies the filter visitor. It passes each file to downloadFile and
 * creates a local folder for each childless directory. The monitor, the console-session flag and
 * the file count are fields shared across the recursion and reset at the start of each download.
 * Results go to the console, ending with a summary or a cancel message.
 */
package com.weldevex.php.remoteproject.internal.core.resource.transfer;

import com.weldevex.php.remoteproject.core.IRemoteProject;
import com.weldevex.php.remoteproject.core.resource.filter.IResourceNodeVisitor;
import com.weldevex.php.remoteproject.internal.core.resource.model.IResourceModel;
import com.weldevex.php.remoteproject.internal.core.resource.model.IResourceNode;
import com.weldevex.php.remoteproject.internal.core.resource.model.ResourceModel;
import com.weldevex.php.remoteproject.internal.core.resource.model.ResourceNode;
import com.weldevex.php.remoteproject.internal.core.utils.MessageColorEnum;
import com.weldevex.php.remoteproject.internal.core.utils.RSEUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Calendar;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;

/**
 * Class for downloading resources from the server into a local path
 */
@SuppressWarnings("restriction")
public class DownloadManager extends TransportJob {

    private MessageColorEnum OK_COLOR_GREEN = MessageColorEnum.GREEN;

    /**
     * Checked non-null in the constructor and used only to look up the RSE file service.
     */
    private IHost host = null;

    /**
     * Local target root, and each node's path under the model root directory is appended to it.
     */
    private IPath downloadPath;

    private IResourceModel resourceModel;

    /**
     * Replaced by each call to download, so the recursive helpers always check the monitor of the
     * running download.
     */
    private IProgressMonitor monitor;

    /**
     * True while a green success session is open on the console. The error path closes that
     * session and clears the flag, so the next success opens a new green session.
     */
    private boolean consoleStarted;

    /**
     * Counts downloaded files plus created empty folders. It is reset after the summary is
     * written, because the summary reads it.
     */
    private int totalFiles;

    /**
     * Applied to each directory that gets loaded on demand, so newly fetched children are filtered
     * before the recursion checks isExcluded on them.
     */
    private IResourceNodeVisitor visitor;

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        this.monitor = monitor;
        // Uses the model given to the constructor, so this path needs the five-argument
        // constructor.
        return download(resourceModel, monitor);
    }

    /**
     * Constructor with the host to download from.
     * 
     * @param host
     */
    public DownloadManager(final IHost host) {
        super("Download Files"); //$NON-NLS-1$
        Assert.isNotNull(host);
        this.host = host;
    }

    /** Create a new <code>DownloadManager</code>.
     * 
     * @param rp
     * @param downloadPath
     * @param model
     * @param visitor
     * @param monitor
     */
    public DownloadManager(final IRemoteProject rp, final IPath downloadPath, final IResourceModel model,
            final IResourceNodeVisitor visitor, final IProgressMonitor monitor) {
        this(rp.getRemoteHost());
        this.downloadPath = downloadPath;
        this.resourceModel = model;
        this.visitor = visitor;
        // A null monitor is replaced so that the cancel checks never need a null test.
        this.monitor = monitor != null ? monitor : new NullProgressMonitor();
    }

    /** This method is just a wrapper - 'run' is still what gets called when doing job.schedule()*/
    public IStatus download() {
        // Calls run directly on the calling thread, so the download happens synchronously with the
        // stored monitor.
        return run(this.monitor);
    }

    /**
     * Downloads the resources into a project. If the selected resources have child directories, then they will be
     * downloaded recursively.
     * 
     * @param resourceModel
     * @param monitor
     */
    public IStatus download(final IResourceModel resourceModel, final IProgressMonitor monitor) {

        final IFileService fileService = RSEUtil.getFileService(getHost());
        // The model must be a ResourceModel or this cast fails. For example, with a 2-segment root
        // directory, a node at a/b/c/d.php lands at downloadPath/c/d.php.
        final int segmentCount = ((ResourceModel) resourceModel).getRootDirectory().segmentCount();

        final StopWatch summarySW = new StopWatch();
        this.totalFiles = 0;
        this.consoleStarted = false;
        this.monitor = monitor;

        monitor.beginTask("Download resources", IProgressMonitor.UNKNOWN); //$NON-NLS-1$

        final IResourceNode rootNode = resourceModel.getRoot();

        downloadFilesIntoProject(rootNode, resourceModel, segmentCount, fileService, summarySW);

        // A canceled walk still writes a message and closes the console, but returns CANCEL_STATUS
        // instead of a summary.
        if (monitor.isCanceled()) {
            writeSummeryToConsole(Messages.DownloadManager_CanceledDownloadMessage);
            endConsoleSession();
            this.totalFiles = 0;
            monitor.done();
            return Status.CANCEL_STATUS;
        }

        // Must come before totalFiles is reset, since the summary prints the count.
        writeSummeryToConsole(formatDownloadSummery(summarySW.getElapsed()));

        endConsoleSession();
        this.totalFiles = 0;

        monitor.done();

        return Status.OK_STATUS;
    }

    private IHost getHost() {
        return this.host;
    }

    private void downloadFilesIntoProject(final IResourceNode node, final IResourceModel resModel,
            final int segmentCount, final IFileService fileService, final StopWatch summarySW) {

        if (monitor.isCanceled()) {
            return;
        }

        // Returning here prunes the whole subtree of an unselected or excluded directory.
        if (!node.isSelected() || node.isExcluded()) {
            return;
        }

        if (node.isDirectory()) {

            // Only a ResourceNode is loaded lazily. Setting expanded first means a later download
            // does not fetch the same children again.
            if (node.isExpanded() == false && node instanceof ResourceNode) {
                node.setExpanded(true);
                ((ResourceModel) resModel).appendChildren(node, monitor, true);

                // apply the filter
                node.accept(this.visitor);
            }

            final IResourceNode[] children = node.getChildren();
            // A directory whose children are all excluded takes this branch and gets no local
            // folder, because no child creates one.
            if (children.length > 0) {
                for (final IResourceNode child : children) {
                    downloadFilesIntoProject(child, resModel, segmentCount, fileService, summarySW);
                    if (monitor.isCanceled()) {
                        return;
                    }
                }
            } else {
                // create an empty local folder
                final File localFile = resolveToLocalFile(this.downloadPath, node, segmentCount);
                // An existing folder is neither reported nor counted, so a repeat download counts
                // only newly created empty folders.
                if (!localFile.exists()) {
                    localFile.mkdirs();

                    final IPath remoteFile = node.getParent().getRelativePath().append(node.getName());

                    if (!this.consoleStarted) {
                        startConsoleSession(this.OK_COLOR_GREEN);
                        this.consoleStarted = true;
                    }
                    writeMessageToConsole(formatSuccessMessage(remoteFile, localFile, 0));
                    // An empty folder adds one to the same count as files and reports 0 ms.
                    this.totalFiles++;
                }
            }

        } else { // files
            // Only a successful transfer is counted. A failure has already been reported to the
            // console by downloadFile.
            if (downloadFile(node, resModel, fileService, segmentCount)) {
                this.totalFiles++;
            }
            if (monitor.isCanceled()) {
                return;
            }
        }
    }

    private boolean downloadFile(final IResourceNode rn, final IResourceModel resModel,
            final IFileService fileService, final int segmentCount) {
        if (monitor.isCanceled()) {
            return false;
        }

        final String remoteParent = rn.getParent().getRelativePath().toString();
        final String remoteFile = rn.getName().toString();
        final File localFile = resolveToLocalFile(this.downloadPath, rn, segmentCount);

        // Binary mode copies the bytes without any character conversion.
        final boolean isBinary = true;
        final String hostEncoding = null; // don't override the file service encoding

        try {
            final StopWatch st = new StopWatch();
            // Elapsed time is measured from just before this call, so each success message shows
            // the time spent on this one file.
            fileService.download(remoteParent, remoteFile, localFile, isBinary, hostEncoding, monitor);

            if (!this.consoleStarted) {
                startConsoleSession(this.OK_COLOR_GREEN);
                this.consoleStarted = true;
            }
            final IPath remotePath = rn.getParent().getRelativePath().append(rn.getName());
            writeMessageToConsole(formatSuccessMessage(remotePath, localFile, st.getElapsed()));
            return true;
        } catch (final SystemMessageException e) {
            // A failure closes any open green session and writes the error in its own red session.
            // Clearing the flag makes the next success reopen a green session. Only
            // SystemMessageException is caught here, so any other exception leaves the method.
            if (this.consoleStarted) {
                endConsoleSession();
            }
            startConsoleSession(MessageColorEnum.RED);
            final IPath remotePath = rn.getParent().getRelativePath().append(rn.getName());
            writeMessageToConsole(formatErrorMessage(remotePath, e));
            endConsoleSession();
            this.consoleStarted = false;
        }

        return false;
    }

    private static String formatErrorMessage(final IPath remotePath, final SystemMessageException e) {
        return MessageFormat.format(Messages.DownloadManager_FailMessage, remotePath.toString(), e.getMessage());
    }

    private static String formatSuccessMessage(final IPath file, final File localFile, final long ms) {
        return MessageFormat.format(Messages.DownloadManager_SuccessMessage, file.toString(), localFile, ms);
    }

    private static File resolveToLocalFile(final IPath projectPath, final IResourceNode resourceNode,
            final int segmentCount) {
        // Strips the root directory's leading segments so the local layout starts below the model
        // root.
        final IPath path = resourceNode.getRelativePath().removeFirstSegments(segmentCount);
        return projectPath.append(path).toFile();
    }

    /**
     * The date is taken when the summary is built, and the elapsed value is in milliseconds from
     * the summary stopwatch.
     */
    private String formatDownloadSummery(final long elapsed) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append("-------------------------------------- Download completed -------------------------------"); //$NON-NLS-1$
        stringBuilder.append("\n"); //$NON-NLS-1$
        stringBuilder.append("["); //$NON-NLS-1$
        stringBuilder.append(this.totalFiles);
        stringBuilder.append("] files were downloaded from server time elapsed: ["); //$NON-NLS-1$
        stringBuilder.append(elapsed);
        stringBuilder.append(" date"); //$NON-NLS-1$
        stringBuilder.append(" [" + Calendar.getInstance().getTime() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        stringBuilder.append("\n"); //$NON-NLS-1$
        stringBuilder
                .append("-----------------------------------------------------------------------------------------"); //$NON-NLS-1$
        return stringBuilder.toString();
    }
}
