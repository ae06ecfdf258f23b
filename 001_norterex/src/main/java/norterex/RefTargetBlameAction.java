/*
 * Builds the target pair from the refs tree selection: the selected branch and its tracked branch,
 * which may be null, so an untracked branch still qualifies. Empty or non-branch selections give
 * null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefTargetBlameAction extends AbstractTargetBlameAction {
	RefTargetBlameAction(RevisionViewModel errorHandler) {
		super(errorHandler);
	}

	@Nullable
	@Override
	protected NullablePair findTarget(@NotNull RepoContext repoContext) {
		final BranchState branchState = repoContext.getTreeOptions().getSelection();
		if (branchState != null) {
			final CommitRef3 branch = branchState.getBranch();
			final CommitRef3 trackedBranch = branchState.getTrackedBranch();
			if (branch.isBranch()) {
				return new NullablePair(branch, trackedBranch);
			}
		}
		return null;
	}
}
