/*
 * Applies a stash from the log window. A resolved commit goes to StashActions.applyStash with a
 * false flag and the options' preferences. Otherwise the base class runs
 * RepositoryStashApplyAction, built from the same context, options and selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogStashApplyAction extends CommitOperationAction {
	private final ActionOptions settings;

	public LogStashApplyAction(@NotNull LogWindowSelection selection, @NotNull ActionContext2 context, @NotNull ActionOptions settings) {
		super(new RepositoryStashApplyAction(context, settings, selection), selection, context);
		this.settings = settings;
	}

	@Override
	protected void runForCommit(@NotNull Sha1Digest commit, @NotNull String message, @NotNull RepositoryInfo repository, @NotNull CommandContext context, @NotNull ShellScope scope) {
		StashActions.applyStash(commit, repository, false, this.settings.getPreferences(), context, scope);
	}
}
