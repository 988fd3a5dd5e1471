/*
 * Stand-in for swt.elevate's Win32 program: runs the command through the
 * Windows command interpreter.
 */
package swt.elevate;

import org.eclipse.swt.widgets.Button;

public class Win32 implements ElevatedProgram {

	public boolean launch(String appName, String cmdName, String param) {
		return Linux.run("cmd", "/c", cmdName + " " + param); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void decorateButton(Button button) {
	}
}
