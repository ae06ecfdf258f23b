/*
 * Creates an internal error dialog for a crash file. It is told whether the dialog was opened
 * twice and which shell scope to use.
 */
package norterex;

import java.nio.file.Path;

public interface InternalErrorDialogFactory {
	InternalErrorDialog createInstance(Path crashFile, boolean openedTwice, ShellScope scope);
}
