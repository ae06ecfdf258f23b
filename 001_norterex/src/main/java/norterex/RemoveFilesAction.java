/*
 * Removes the selected files from the repository after an AffirmationDialog asks whether the local
 * files should be kept or deleted. The removable files are filtered once, before the dialog is
 * shown, and passed with the action context to RemoveFilesChoice, which registers the removal
 * task.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class RemoveFilesAction extends FileSelectionAction {
	public RemoveFilesAction(final RevisionViewModel revisionViewModel) {
		super(revisionViewModel);
	}

	@Override
	protected boolean isStageable(final @NotNull FileSet selection) {
		return selection.isNotEmpty() && RemoveAction.isRemovable(selection);
	}

	@Override
	protected void execute(final @NotNull RepoContext repoCtx, final @NotNull ActionContext frame) {
		final Collection files = repoCtx.getCommitOptions().filter(
				RemoveAction.createRemovableMatcher(),
				PairMatcher.ANY
		);

		final String title = "Remove";
		final AffirmationDialog affirmationDialog = new AffirmationDialog(
				"std" + title,
				title,
				"How do you want to remove the files from the repository?",
				"You can just remove the files from the repository (keeping the local files, e.g. to mark them later as ignored), " +
						"or also delete the local files.",
				"Keep Local Files",
				"Delete Local Files",
				true,
				true,
				frame.getExecutor().getShellScope()
		);
		affirmationDialog.show(new RemoveFilesChoice(this, frame, files));
	}
}
