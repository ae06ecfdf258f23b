/*
 * Stashes all changes in the current repository without passing a window placement. The action is
 * enabled whenever a repository is present, checks that repository, and then calls
 * StashActions.stashAll with the stored stash settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class QuickStashAllAction extends RepositoryActionBase {
	private final StashOptions stashSettings;

	public QuickStashAllAction(StashOptions stashSettings, ActionContext2 actionContext, @NotNull ActionOptions actionOptions) {
		super(actionContext, actionOptions);
		this.stashSettings = stashSettings;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		return context.getRepositoryOrNull() != null;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		final RepositoryInfo repo = Assertions.requireNotNull(context.getRepositoryOrNull());
		ShellScope shell = repositoryModel.getShellScope();
		// Returns early when checkNotEmptyAndValid fails, which receives the save-stash title and
		// the shell.
		if (!checkNotEmptyAndValid(repo, StashTexts.saveStashTitle(), shell)) return;
		// The placement is null here, while StashMenuAction passes the first editor's placement.
		StashActions.stashAll(repo, stashSettings, null, repositoryModel.getCommandContext(), shell);
	}
}
