/*
 * Menu action that resets the repository of a branch-view item to its selected commit. It is
 * enabled only when the item has a repository and a selected commit, plus a branch when ignoreRoot
 * is set. perform rechecks the repository and the selection before it hands off to
 * ResetToCommitCommand.confirmReset.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ResetCommitMenuAction extends AbstractRepositoryItem {
	private final boolean ignoreRoot;

	public ResetCommitMenuAction(boolean ignoreRoot, BranchNode3 item, ActionContext2 actionContext, ActionOptions commandHandler) {
		super(item, actionContext, commandHandler);
		this.ignoreRoot = ignoreRoot;

		initialize();
	}

	@Override
	protected boolean isEnabled(@NotNull CommandAwareComponent model) {
		final BranchNode3 item = (BranchNode3) model;
		if (item.getScopedRepo() == null) return false;
		if (ignoreRoot && !RepositoryActionBase.hasBranch(item.getScopedRepo())) return false;

		return item.getPrimaryDiff().getSelectedCommit() != null;
	}

	@Override
	protected void perform(@NotNull Object model) {
		final BranchNode3 item = (BranchNode3) model;
		final ScopedRepo repo = Assertions.requireNotNull(item.getScopedRepo());

		final ShellScope handler = context.getShellScope();

		if (!RepositoryActionBase.checkNotEmptyAndValid(repo, ResetDialogTexts.getName(), handler)) return;

		final GraphCommit commitRef = item.getPrimaryDiff().getSelectedCommit();
		if (commitRef == null) return;

		// ignoreRoot also serves as the showDialog flag: true opens the advanced dialog, and false
		// uses the configured default mode with a yes/no confirmation.
		ResetToCommitCommand.confirmReset(ignoreRoot, true, repo, commitRef.getCommitId(), context, options.getHistoryProvider(), options);
	}
}
