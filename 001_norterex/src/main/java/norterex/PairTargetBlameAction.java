/*
 * Builds the target pair from a pull-request selection: the selected PullRequestReview's branch
 * and its requested branch, which may be null. A selection that is not a pull request, or whose
 * ref is not a branch, yields null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PairTargetBlameAction extends AbstractTargetBlameAction {
	PairTargetBlameAction(RevisionViewModel errorHandler) {
		super(errorHandler);
	}

	@Nullable
	@Override
	protected NullablePair findTarget(@NotNull RepoContext repoContext) {
		final RefSelection2 fileOptions = repoContext.getFileOptions();
		final ReferenceItem choice2 = fileOptions.getSingleBranch();
		if (choice2 instanceof PullRequestReview) {
			final PullRequestReview pullReview = (PullRequestReview) choice2;
			final CommitRef3 currentRef = choice2.getRef();
			final CommitRef3 targetBranch = pullReview.getRequestedBranch();
			if (currentRef.isBranch()) {
				return new NullablePair(currentRef, targetBranch);
			}
		}
		return null;
	}
}
