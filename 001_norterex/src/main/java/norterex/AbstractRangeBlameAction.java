/*
 * Base for actions that pair a selected branch with a second ref and hand both to
 * TrackingActions.confirmResetTracking. Subclasses supply the pair through findCommitPair. canRun
 * requires the parent's checks, a branch in the repository and a non-null pair. execute looks the
 * pair up again when it runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRangeBlameAction extends RefTypeAction {
	@Nullable
	protected abstract Pair findCommitPair(@NotNull RepoContext repoContext);

	public static Action createDirectBlame(RevisionViewModel errorHandler) {
		return new PairBlameAction(errorHandler);
	}

	public static Action createAlternateBlame(RevisionViewModel errorHandler) {
		return new RefBlameAction(errorHandler);
	}

	AbstractRangeBlameAction(RevisionViewModel errorHandler) {
		super(errorHandler, ViewSection.history, ViewSection.refs);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
		if (!super.canRun(repoContext, actionContext)) {
			return false;
		}

		final RepositoryInfo repository = repoContext.getRepository();
		if (!RepositoryActionBase.hasBranch(repository)) {
			return false;
		}

		// execute repeats this lookup and asserts the result is non-null, so findCommitPair must
		// give the same answer for an unchanged selection.
		return findCommitPair(repoContext) != null;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
		final RepositoryInfo repository = repoContext.getRepository();
		final Pair pair = Assertions.requireNotNull(findCommitPair(repoContext));

		// Both members are cast to CommitRef3; the shown findCommitPair implementations build
		// their pairs from CommitRef3 values.
		TrackingActions.confirmResetTracking(repository, (CommitRef3) pair.first, (CommitRef3) pair.second, actionContext.getExecutor());
	}
}
