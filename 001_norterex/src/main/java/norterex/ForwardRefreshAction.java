/*
 * resetCache submits a FileLoadTask for the dialog's selected file to the command's log. The
 * task's callback refreshes the command's cache for the repository root path.
 */
package norterex;

import java.nio.file.Path;

class ForwardRefreshAction extends OptionHandler2 {
	final IgnoreEditDialog dialog;
	final IgnoreEditCommand command;

	ForwardRefreshAction(IgnoreEditCommand command, IgnoreEditDialog dialog) {
		this.command = command;
		this.dialog = dialog;
	}

	@Override
	protected void resetCache() {
		final Path selectedFile = this.dialog.getSelectedFile();
		this.command.log.submit(new FileLoadTask(selectedFile, this.command.context, () -> {
			this.command.cache.refresh(this.command.repository.getRootPath());
		}));
	}
}
