/*
 * Uploads a batch of resource-change deltas to a remote connection as a background job.
 * transferFilesChanges stores the deltas, locks the project of the first delta and schedules the
 * job. run then passes the stored deltas to execute. execute fills arrays of per-delta upload data
 * through prepareUpload and hands them to executeTransferChanges.
 */
package com.weldevex.php.remoteproject.internal.core.resource.transfer;

import com.weldevex.php.remoteproject.core.Activator;
import com.weldevex.php.remoteproject.core.connection.IRemoteConnectionProfile;

import java.io.File;

import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ChangeManagerJob extends UploadManager {

    /**
     * Set by transferFilesChanges just before scheduling and read by run, so run must not start
     * before a non-empty array has been stored.
     */
    private IResourceDelta[] allEffectedChildren;

    public ChangeManagerJob(final IRemoteConnectionProfile remoteConnectionProfile) {
        super(remoteConnectionProfile);
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        monitor.beginTask(Messages.ChangeManagerJob_UploadingChangedResources_TaskName, IProgressMonitor.UNKNOWN);
        try {
            execute(this.allEffectedChildren, monitor);
        } finally {
            monitor.done();
        }
        // The status is OK whenever execute returns normally, since no result from the transfer is
        // checked here.
        return new Status(IStatus.OK, Activator.getId(), "Completed"); //$NON-NLS-1$
    }

    public void execute(final IResourceDelta[] allEffectedChildren, final IProgressMonitor monitor) {

        // All seven arrays share this length, so index i in each one refers to the same delta.
        final int size = allEffectedChildren.length;

        final String[] remoteParents = new String[size];
        final String[] remoteFiles = new String[size];
        final File[] localFiles = new File[size];
        final boolean[] isBinary = new boolean[size];
        final String[] hostEncodings = new String[size];
        final String[] srcEncodings = new String[size];
        final String[] relativePaths = new String[size];

        prepareUpload(allEffectedChildren, remoteParents, remoteFiles, localFiles, isBinary, hostEncodings,
                srcEncodings, relativePaths);

        executeTransferChanges(remoteParents, remoteFiles, localFiles, isBinary, hostEncodings, srcEncodings, monitor,
                relativePaths);
    }

    public void transferFilesChanges(final IResourceDelta[] allEffectedChildren) {
        // An empty batch returns here without scheduling, which also keeps the index-0 lookup
        // below from failing.
        if (allEffectedChildren.length == 0) {
            return;
        }

        this.allEffectedChildren = allEffectedChildren;
        // The scheduling rule covers only the project of the first delta, which keeps other jobs
        // on that project from running at the same time as this upload.
        setRule(allEffectedChildren[0].getResource().getProject());
        schedule();
    }

}
