/*
 * Callbacks through which core code writes to a colored console session, asks the user for
 * approval as a boolean answer, and reports upload failures for a project.
 */
package com.weldevex.php.remoteproject.internal.core.resource.listeners;

import com.weldevex.php.remoteproject.internal.core.utils.MessageColorEnum;

import org.eclipse.core.resources.IProject;

/**
 * User message handler
 */
public interface IUserMessageListner {

    void writeMessageToConsole(String string);

    boolean onRequestUserApproval(String question);

    void startConsoleSession(MessageColorEnum msgColor);

    void endConsoleSession();

    void onUploadException(Exception ex, IProject project);
}
