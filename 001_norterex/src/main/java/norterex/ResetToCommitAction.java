/*
 * Repository action that resets to the commit named by a selection in the branches view.
 * findTarget turns the selection into one commit id or null. isEnabledFor requires a repository, a
 * branch when requireCommit is set, and a non-null target. runFor repeats these checks before it
 * calls ResetToCommitCommand.confirmReset, with requireCommit as the dialog flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResetToCommitAction extends RepositoryActionBase {
	private final boolean requireCommit;

	public ResetToCommitAction(boolean requireCommit, ActionContext2 env, ActionOptions commandHandler2) {
		super(env, commandHandler2);

		this.requireCommit = requireCommit;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext e) {
		if (e.getRepository() == null) return false;
		if (requireCommit && !hasBranch(e.getRepository())) return false;

		return findTarget(e.getBranchNode()) != null;
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext e) {
		final BranchesViewSelection node = e.getBranchNode();
		// Availability only looks at the kind of selection; whether a target can be resolved is
		// left to isEnabledFor.
		return node.hasMixedRefs() || node.containsBranchRef();
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext e) {
		final RepositoryInfo repository = Assertions.requireNotNull(e.getRepository());

		final ShellScope handler = repositoryModel.getShellScope();

		if (!checkNotEmptyAndValid(repository, ResetDialogTexts.getName(), handler)) return;

		final Sha1Digest commitId = findTarget(e.getBranchNode());
		if (commitId == null) return;

		// requireCommit doubles as showDialog, so true opens the advanced dialog and false asks a
		// plain confirmation with the configured mode.
		ResetToCommitCommand.confirmReset(requireCommit, true, repository, commitId, repositoryModel, repositorySettings.getHistoryProvider(), repositorySettings);
	}

	/**
	 * Yields an id only when exactly one of firstRef and firstBranchRef is non-null. With only
	 * firstBranchRef, its id is returned; with only firstRef, its id is returned, unless it is
	 * flagged and has a tracked remote, whose id wins. Both present or both absent gives null.
	 */
	@Nullable
	private Sha1Digest findTarget(final BranchesViewSelection node) {
		final BranchNode local = node.firstRef();
		final BranchNode remote = node.firstBranchRef();
		if (local == null) {
			return remote == null ? null : remote.getRepository();
		} else {
			if (remote != null) return null;

			// If this is the current branch and has a tracked remote branch,
			//  then reset to the remote branch.
			final Sha1Digest id = local.getRepository();
			if (local.isFlagged()) {
				final Sha1Digest tracked = local.getTrackedRemote();
				if (tracked != null) return tracked;
			}
			return id;
		}
	}
}
