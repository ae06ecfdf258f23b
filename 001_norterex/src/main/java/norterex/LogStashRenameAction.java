/*
 * Renames a stash from the log window. A resolved commit goes to StashActions.renameStash with the
 * node's label, or an empty string when there is none, as the current message, plus the first
 * element of the options' editor pair. Otherwise StashRenameAction runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogStashRenameAction extends CommitOperationAction {
	private final ActionOptions settings;

	public LogStashRenameAction(@NotNull LogWindowSelection selection, @NotNull ActionContext2 context, @NotNull ActionOptions settings) {
		super(new StashRenameAction(context, settings), selection, context);
		this.settings = settings;
	}

	@Override
	protected void runForCommit(@NotNull Sha1Digest commit, @NotNull String message, @NotNull RepositoryInfo repository, @NotNull CommandContext context, @NotNull ShellScope scope) {
		StashActions.renameStash(commit, repository, message, this.settings.getEditorPair().getFirst(), context, scope);
	}
}
