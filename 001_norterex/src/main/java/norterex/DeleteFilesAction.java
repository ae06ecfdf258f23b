/*
 * Deletes the selected files: isStageable enables it when the selection is non-empty and its
 * working-tree statuses fall within DeleteFilesCommand.REVIEW_TYPES, and execute passes the
 * matching entries to DeleteOperation with the workspace and error handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DeleteFilesAction extends FileSelectionAction {
	public DeleteFilesAction(RevisionViewModel context) {
		super(context);
	}

	@Override
	protected boolean isStageable(@NotNull FileSet files) {
		return files.isNotEmpty() && files.workTreeStatusesWithin(DeleteFilesCommand.REVIEW_TYPES);
	}

	@Override
	protected void execute(@NotNull RepoContext selection, @NotNull ActionContext view) {
		FileSet files = selection.getCommitOptions();
		DeleteOperation.deleteAll(files.getMatchingEntries(), null, view.getUiContext().getTaskExecutor(), view.getWorkspace(), this.getErrorHandler());
	}
}
