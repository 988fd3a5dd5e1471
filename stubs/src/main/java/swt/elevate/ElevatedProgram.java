/*
 * Stand-in for swt.elevate's ElevatedProgram: runs a command with the
 * privileges of the system's administrator.
 */
package swt.elevate;

import org.eclipse.swt.widgets.Button;

public interface ElevatedProgram {

	/**
	 * Runs the command with its parameters elevated and answers whether it
	 * exited with 0.
	 */
	boolean launch(String appName, String cmdName, String param);

	/** Marks a button that starts an elevated program. */
	void decorateButton(Button button);
}
