/*
 * Builds the range pair from a pull-request selection. When the single selected branch is a
 * PullRequestReview on a branch ref with a known target, it returns the branch and that target;
 * anything else yields null and disables the action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PairBlameAction extends AbstractRangeBlameAction {
	PairBlameAction(RevisionViewModel errorHandler) {
		super(errorHandler);
	}

	@Nullable
	@Override
	protected Pair findCommitPair(@NotNull RepoContext repoContext) {
		final RefSelection2 fileOptions = repoContext.getFileOptions();
		final ReferenceItem choice2 = fileOptions.getSingleBranch();
		if (choice2 instanceof PullRequestReview) {
			final PullRequestReview pullReview = (PullRequestReview) choice2;
			final CommitRef3 currentRef = choice2.getRef();
			final CommitRef3 targetBranch = pullReview.getTargetBranch();
			if (currentRef.isBranch() && targetBranch != null) {
				return new Pair(currentRef, targetBranch);
			}
		}
		return null;
	}
}
