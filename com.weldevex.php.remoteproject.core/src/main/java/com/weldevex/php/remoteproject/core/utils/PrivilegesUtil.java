/*
 * Makes a folder writable by the current user by running a platform-specific permission command
 * with elevated rights. elevate returns true at once when the folder is already writable;
 * otherwise it chooses by SWT platform. Windows runs CACLS through the Win32 launcher. GTK runs
 * setfacl through the Linux launcher when gksu exists, else through pkexec, else through sudo -S
 * fed a password from an extension-supplied dialog. Cocoa runs chmod with an ACL entry through a
 * helper binary this class unpacks to a temp folder. Success is judged by a zero exit status.
 */
package com.weldevex.php.remoteproject.core.utils;

import com.weldevex.php.remoteproject.core.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

import swt.elevate.ElevatedProgram;
import swt.elevate.Linux;
import swt.elevate.Win32;

/**
 * An instance holds the temp folder and unpacked helper for one Cocoa launch, plus the lazily
 * found dialog provider for password prompts.
 */
public class PrivilegesUtil implements ElevatedProgram {

	private static final String APP_NAME = "Zend Studio"; //$NON-NLS-1$
	private File temp;
	private File cocoasudo;
	private IPermissionDialogProvider dialogProvider;

	/**
	 * Unpacks the helper, runs it with a prompt option, the command and the split arguments, and
	 * waits for its exit status. The finally block deletes the helper and its folder even on early
	 * return.
	 */
	public boolean launch(String appName, String cmdName, String param) {
		try {
			create();
			if (cocoasudo == null) {
				return false;
			}

			String[] args = splitArguments(param);
			// Three fixed slots precede the arguments: helper path, prompt option and command.
			String[] cmd = new String[3 + args.length];
			cmd[0] = cocoasudo.getAbsolutePath();
			
			cmd[1] = "--prompt=" + getMacPromptMessage(appName); //$NON-NLS-1$
			cmd[2] = cmdName;

			if (args.length > 0) {
				System.arraycopy(args, 0, cmd, 3, args.length);
			}

			Process p;
			try {
				p = Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				return false;
			}

			try {
				int status = p.waitFor();
				return status == 0;
			} catch (InterruptedException e) {
				// interrupted while waiting; treated as a failed elevation
			}
		} finally {
			remove();
		}

		return false;
	}

	/**
	 * sudo -S reads the password from standard input, so the password plus a newline is written
	 * and the stream closed before waiting. A null or blank password returns false without running
	 * anything. If the folder is still not writable afterwards, the method calls itself and
	 * prompts again on the same instance, so the provider lookup is not repeated.
	 */
	public boolean launchCustomDialog(String appName, String cmdName,
			String param, String path) {

		String password = getPassword(appName);
		if (password == null || password.trim().isEmpty()) {
			return false;
		}
		
		String[] args = splitArguments(param);
		String[] cmd = new String[3 + args.length];

		cmd[0] = "sudo"; //$NON-NLS-1$
		cmd[1] = "-S"; //$NON-NLS-1$
		cmd[2] = cmdName;

		if (args.length > 0) {
			System.arraycopy(args, 0, cmd, 3, args.length);
		}

		Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
			OutputStream out = p.getOutputStream();
			out.write((password + "\n").getBytes()); //$NON-NLS-1$
			out.close();
		} catch (IOException e) {
			return false;
		}

		try {
			boolean result = p.waitFor() == 0;
			File container = new File(path);
			if (container.canWrite()) {
				return result;
			} else {
				// ask again until the folder becomes writable or the dialog is cancelled
				return launchCustomDialog(appName, cmdName, param, path);
			}
		} catch (InterruptedException e) {
			Activator.logError(e);
		}

		return false;
	}
	
	/**
	 * Runs the command under pkexec and returns true only on exit status 0; a failed start or an
	 * interrupted wait gives false.
	 */
	public boolean launchPkexec(String cmdName, String param) {
		  String[] args = splitArguments(param);        
	        String[] cmd = new String[2 + args.length];

	        cmd[0] = "pkexec"; //$NON-NLS-1$
	        cmd[1] = cmdName;        
	        
	        if (args.length > 0) {
	            System.arraycopy(args, 0, cmd, 2, args.length);
	        }

	        try {
	            Process p = Runtime.getRuntime().exec(cmd);
	            int status = p.waitFor();
	            if (status == 0) {
	                return true;
	            }                
	        } catch (IOException e) {
	        } catch (InterruptedException e) {
	        }

	        return false;
	}

	/**
	 * Buttons are left undecorated.
	 */
	@Override
	public void decorateButton(Button button) {
	}

	/**
	 * The writability check comes first, so an already writable folder never triggers a prompt.
	 * Rights go to the user named by the user.name system property, and unrecognised platforms
	 * return false.
	 */
	public static boolean elevate(String path) {
		File container = new File(path);

		if (!container.canWrite()) {
			String platform = SWT.getPlatform();
			ElevatedProgram program = null;
			String user = System.getProperty("user.name"); //$NON-NLS-1$
			if ("win32".equals(platform)) { //$NON-NLS-1$
				program = new Win32();
				// Grants the user full control over the folder tree, editing the existing ACL
				// rather than replacing it: /t recurses, /e edits, /p sets the permission.
				return program.launch(APP_NAME, "CACLS", String.format("\"%s\" /t /e /p%s:f", path, user)); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ("gtk".equals(platform)) { //$NON-NLS-1$			  
			  // Recursively adds an ACL entry giving the user read, write and conditional execute
			  // (X) on the folder.
			  String param = String.format("-R -m u:%s:rwX \"%s\"", user, path); //$NON-NLS-1$
			  if (Linux.hasGksu()) {
				  program = new Linux();
				  return program.launch(APP_NAME, "setfacl", param); //$NON-NLS-1$
			  } else if (hasPkexec()) {				  
				  return new PrivilegesUtil().launchPkexec("setfacl", param); //$NON-NLS-1$
			  } else {
				  return new PrivilegesUtil().launchCustomDialog(APP_NAME, "setfacl", param, path); //$NON-NLS-1$
			  }
			} else if ("cocoa".equals(platform)) { //$NON-NLS-1$
				program = new PrivilegesUtil();
				// Adds a recursive ACL entry granting the user the listed rights on the folder.
				return program.launch(APP_NAME, "chmod", String.format( //$NON-NLS-1$
				"-R +a \"%s allow read,write,append,execute,delete,delete_child\" \"%s\"", user, path)); //$NON-NLS-1$
			}
			return false;
		}
		return true;
	}

	public static boolean elevate(IPath path) {
		return elevate(path.toOSString());
	}
	
	/**
	 * Probes for pkexec with which; exit status 0 means it is on the PATH, and a failure to run or
	 * an interrupted wait counts as absent.
	 */
	public static boolean hasPkexec() {
	  	Process p;
    	try {
    		p = Runtime.getRuntime().exec("which pkexec");
    		int status = p.waitFor();
    		if (status == 0) {
    			return true;
    		}                
    	} catch (IOException e) {
    	} catch (InterruptedException e) {
    	}
    	return false;
	}

	/**
	 * Scans the extension point only while no provider is cached. It keeps the first
	 * dialogProvider element whose class instance implements IPermissionDialogProvider; elements
	 * that fail to instantiate are logged and skipped. Returns null when no provider is found.
	 */
	private String getPassword(String appName) {
		if (dialogProvider == null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] elements = registry
					.getConfigurationElementsFor("com.weldevex.php.remoteproject.core.permissionDialog"); //$NON-NLS-1$

			for (IConfigurationElement element : elements) {
				if ("dialogProvider".equals(element.getName())) { //$NON-NLS-1$
					try {
						Object provider = element
								.createExecutableExtension("class"); //$NON-NLS-1$
						if (provider instanceof IPermissionDialogProvider) {
							dialogProvider = (IPermissionDialogProvider) provider;
							break;
						}
					} catch (CoreException e) {
						Activator.logError(e);
					}
				}
			}
		}

		if (dialogProvider != null) {
			return dialogProvider.getPassword(appName);
		}
		return null;
	}

	private String getMacPromptMessage(String appName) {
		String messagePattern = "{0} wishes to enable write privileges for a deployed application."; //$NON-NLS-1$
		return MessageFormat.format(messagePattern, appName);
	}

	/**
	 * Splits on unquoted spaces and drops the quote characters; single quotes protect everything
	 * up to the matching quote, double quotes protect spaces. For -R "/a b", the space after -R
	 * ends the token -R and the quotes are deleted, so the result is [-R, /a b]. Null yields an
	 * empty array, while an empty string yields one empty argument.
	 */
	private String[] splitArguments(String args) {
		if (args == null) {
			return new String[0];
		}

		StringBuffer cmd = new StringBuffer(args);
		List<String> list = new ArrayList<String>();

		boolean inQuotes = false;
		boolean inSingleQuotes = false;
		int start = 0;
		for (int i = 0; i < cmd.length(); i++) {
			char c = cmd.charAt(i);
			if (c == '\'') {
				inSingleQuotes = !inSingleQuotes;
				// Deleting the quote shifts the rest left, so i steps back to read the character
				// that moved into this index.
				cmd.deleteCharAt(i);
				i--;
			}

			if (inSingleQuotes) {
				continue;
			}

			if (c == '"') {
				inQuotes = !inQuotes;
				cmd.deleteCharAt(i);
				i--;
			}

			if (c == ' ' && !inQuotes) {
				// Skipping when i equals start drops empty tokens from runs of spaces.
				if (i > start) {
					list.add(cmd.substring(start, i));
				}
				start = i + 1;
			}
		}
		// The text after the last separating space is always added as the final argument.
		list.add(cmd.substring(start));

		return list.toArray(new String[list.size()]);
	}

	/**
	 * The helper file is deleted before its folder because File.delete does not remove a non-empty
	 * directory.
	 */
	private void remove() {
		if (cocoasudo != null && cocoasudo.exists()) {
			cocoasudo.delete();
		}
		if (temp != null && temp.exists()) {
			temp.delete();
		}
	}

	/**
	 * Copies the bundled helper byte by byte into a new randomly named folder under
	 * java.io.tmpdir, then makes it executable for all users so launch can run it. An IOException
	 * is logged; if it occurs before the helper file is named, cocoasudo stays null on a fresh
	 * instance and launch returns false.
	 */
	private void create() {
		try {
			URL url = new URL("platform:/plugin/com.weldevex.php.remoteproject.core/resources/mac/cocoasudo"); //$NON-NLS-1$
			InputStream stream = url.openConnection().getInputStream();

			String tempDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			temp = new File(tempDir + File.separator + new Random().nextInt());
			temp.mkdir();
			cocoasudo = new File(temp, "Studio"); //$NON-NLS-1$

			OutputStream out = null;
			try {
				out = new FileOutputStream(cocoasudo);
				int b = -1;
				while ((b = stream.read()) != -1) {
					out.write(b);
				}
			} finally {
				stream.close();
				if (out != null) {
					out.close();
				}
			}
			cocoasudo.setExecutable(true, false);

		} catch (IOException e) {
			Activator.logError(e);
		}
	}
}
