/*
 * Stand-in for swt.elevate's Linux program: runs the command through gksu.
 */
package swt.elevate;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Button;

public class Linux implements ElevatedProgram {

	private static final String GKSU = "gksu"; //$NON-NLS-1$

	/** Tells whether gksu is on the PATH. */
	public static boolean hasGksu() {
		String path = System.getenv("PATH"); //$NON-NLS-1$
		if (path != null) {
			for (String folder : path.split(File.pathSeparator)) {
				if (new File(folder, GKSU).canExecute()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean launch(String appName, String cmdName, String param) {
		return run(GKSU, cmdName + " " + param); //$NON-NLS-1$
	}

	public void decorateButton(Button button) {
	}

	static boolean run(String... command) {
		try {
			return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
