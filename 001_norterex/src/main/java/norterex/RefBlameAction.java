/*
 * Builds the range pair from the refs tree selection: the selected branch and its tracked branch.
 * The pair is returned only when the ref is a branch and a tracked branch exists; otherwise null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefBlameAction extends AbstractRangeBlameAction {
	RefBlameAction(RevisionViewModel errorHandler) {
		super(errorHandler);
	}

	@Nullable
	@Override
	protected Pair findCommitPair(@NotNull RepoContext repoContext) {
		final BranchState branchState = repoContext.getTreeOptions().getSelection();
		if (branchState != null) {
			final CommitRef3 branch = branchState.getBranch();
			final CommitRef3 trackedBranch = branchState.getTrackedBranch();
			if (branch.isBranch() && trackedBranch != null) {
				return new Pair(branch, trackedBranch);
			}
		}
		return null;
	}
}
