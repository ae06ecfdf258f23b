/*
 * File revealer variant whose I/O errors are logged on the shared BugDialog logger.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

class IoErrorLogger extends FileRevealer {
	IoErrorLogger(BugDialog dialog) {
	}

	@Override
	protected void onError(IOException e, Path reportPath) {
		BugDialog.log.error(e);
	}
}
