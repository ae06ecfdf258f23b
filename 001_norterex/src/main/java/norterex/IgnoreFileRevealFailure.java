/*
 * Handles an IOException raised while revealing an ignore file by scheduling a warning on the
 * given shell scope, with the exception message as the reason.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

class IgnoreFileRevealFailure extends FileRevealer {
	final ShellScope context;

	IgnoreFileRevealFailure(IgnoreEditCommand command, ShellScope context) {
		this.context = context;
	}

	@Override
	protected void onError(IOException e, Path path) {
		MessageDialogs.showWarningLater(
				"sgIgnoreEditRevealFileFailed",
				IgnoreStrings.editIgnoreFileTitle(),
				"Could not reveal the selected Git ignore file.",
				"Reason: " + e.getMessage(),
				false,
				this.context
		);
	}
}
