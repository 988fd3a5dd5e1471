/*
 * Routes user-facing messages from core code to listeners held in static state. Upload exceptions
 * go to every registered listener. Deletion approval and console output go only to the first
 * listener ever registered. With no listener, approval is refused and console calls do nothing.
 */
package com.weldevex.php.remoteproject.internal.core;

import com.weldevex.php.remoteproject.internal.core.resource.listeners.IUserMessageListner;
import com.weldevex.php.remoteproject.internal.core.utils.MessageColorEnum;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class MessageDelegator {

  private static List<IUserMessageListner> listeners = new ArrayList<IUserMessageListner>();

  private static IUserMessageListner messagebox = null;
  private static IUserMessageListner console = null;

  /**
   * The first listener becomes both the approval and the console target; later ones only receive
   * exceptions. Registering the same listener twice delivers each exception to it twice.
   */
  public static void addUserMessageListener(IUserMessageListner listner) {
    listeners.add(listner);
    if (messagebox == null) {
      messagebox = listner;
    }
    if (console == null) {
      console = listner;
    }
  }

  public static void handleException(Exception ex, IProject project) {
    for (IUserMessageListner err : listeners) {
      err.onUploadException(ex, project);
    }
  }

  public static boolean requestUserDeletionApproval(String remoteFile) {
    if (messagebox != null) {
      return messagebox.onRequestUserApproval(remoteFile);
    }
    return false;
  }

  public static void startConsoleSession(MessageColorEnum type) {
    if (console != null) {
      console.startConsoleSession(type);
    }
  }

  public static void endConsoleSession() {
    if (console != null) {
      console.endConsoleSession();
    }
  }

  public static void writeMessageToConsole(String string) {
    if (console != null) {
      console.writeMessageToConsole(string);
    }
  }

}
