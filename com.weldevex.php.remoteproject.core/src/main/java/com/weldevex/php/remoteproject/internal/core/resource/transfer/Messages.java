/*
 * Holds the user-visible texts for the transfer classes. When the class loads, NLS fills each
 * public static String field from the key of the same name in the bundle, so a field name and its
 * key must match.
 */
package com.weldevex.php.remoteproject.internal.core.resource.transfer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Resolved as a properties bundle named messages in this package.
     */
    private static final String BUNDLE_NAME = "com.weldevex.php.remoteproject.internal.core.resource.transfer.messages"; //$NON-NLS-1$
    public static String DownloadManager_CanceledDownloadMessage;
    public static String DownloadManager_FailMessage;
    public static String DownloadManager_SuccessMessage;
    public static String UploadManager_CreateFolderMessage;
    public static String UploadManager_DeleteMessage;
    public static String UploadManager_SuccessUploadMessage;
    public static String UploadManager_FailUploadMessage;
    public static String UploadManager_UploadAttemptResult_Info;
    public static String UploadManager_UploadingResource_Info;
    public static String UploadManager_UploadResources_JobName;
    public static String ChangeManagerJob_UploadingChangedResources_TaskName;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so that the class is used only through its static fields.
     */
    private Messages() {
    }
}
