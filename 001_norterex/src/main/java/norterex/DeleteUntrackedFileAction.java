/*
 * Deletes one untracked file: isStageable accepts only a selected item that is untracked and not
 * the root path, and execute passes that single entry, with no list, to DeleteOperation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DeleteUntrackedFileAction extends FileSelectionAction {
	public DeleteUntrackedFileAction(RevisionViewModel context) {
		super(context);
	}

	@Override
	protected boolean isStageable(@NotNull FileSet files) {
		StatusEntry entry = files.getSelectedItem();
		if (entry != null && !entry.getPath().isRoot()) {
			return entry.getStatus().getType() == FileStatus.UNTRACKED;
		} else {
			return false;
		}
	}

	@Override
	protected void execute(@NotNull RepoContext selection, @NotNull ActionContext view) {
		FileSet files = selection.getCommitOptions();
		StatusEntry entry = files.getSelectedItem();
		// A null item ends the action without deleting anything.
		if (entry == null) {
			return;
		}
		DeleteOperation.deleteAll(null, entry, view.getUiContext().getTaskExecutor(), view.getWorkspace(), this.getErrorHandler());
	}
}
