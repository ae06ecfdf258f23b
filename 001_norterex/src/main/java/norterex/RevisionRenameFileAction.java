package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionRenameFileAction extends FileSelectionAction {
	public RevisionRenameFileAction(final RevisionViewModel revisionViewModel) {
		super(revisionViewModel);
	}

	@Override
	protected boolean isStageable(final @NotNull FileSet selection) {
		if (!selection.isNotEmpty()) {
			return false;
		}
		// The selection value is cast to RevisionFileEntry; a different value type would throw
		// ClassCastException.
		final RevisionFileEntry entry = (RevisionFileEntry) selection.single();
		return entry != null && RenameAction.isRenameable(entry);
	}

	@Override
	protected void execute(final @NotNull RepoContext repoCtx, final @NotNull ActionContext frame) {
		// Returns silently when nothing is selected, since canRun may be stale.
		final RevisionFileEntry branch = (RevisionFileEntry) repoCtx.getCommitOptions().single();
		if (branch == null) {
			return;
		}
		// Opens the rename dialog for the selected entry.
		RenameAction.showRenameDialog(branch, null, frame.getWorkspace(), frame.getUiContext(), getErrorHandler());
	}
}
