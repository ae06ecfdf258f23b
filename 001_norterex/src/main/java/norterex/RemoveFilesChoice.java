/*
 * Turns the user's answer into a RemoveFilesTask registered on the workspace under the operation
 * name Remove: resetCache keeps the local files, while onCancel deletes them.
 */
package norterex;

import java.util.Collection;

class RemoveFilesChoice extends AbstractOptionListener {
	final ActionContext frame;

	final Collection files;

	RemoveFilesChoice(final RemoveFilesAction action, final ActionContext frame_, final Collection files_) {
		frame = frame_;
		files = files_;
	}

	@Override
	protected void resetCache() {
		removeFiles(false);
	}

	@Override
	protected void onCancel() {
		removeFiles(true);
	}

	private void removeFiles(final boolean deleteFiles) {
		frame
				.getWorkspace()
				.registerCommand(new RemoveFilesTask(files, deleteFiles), new OperationName("Remove"));
	}
}
