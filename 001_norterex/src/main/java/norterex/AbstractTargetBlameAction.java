/*
 * Gates like the range variant, but resolves a NullablePair of a branch and a possibly null
 * target. It passes that pair, with the repository's filtered refs, to
 * TrackingActions.chooseTrackedBranch. Subclasses decide through findTarget where the pair comes
 * from.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTargetBlameAction extends RefTypeAction {
	@Nullable
	protected abstract NullablePair findTarget(@NotNull RepoContext repoContext);

	public static Action createDirectTargetBlame(RevisionViewModel errorHandler) {
		return new PairTargetBlameAction(errorHandler);
	}

	public static Action createAlternateTargetBlame(RevisionViewModel errorHandler) {
		return new RefTargetBlameAction(errorHandler);
	}

	AbstractTargetBlameAction(RevisionViewModel errorHandler) {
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

		// Only the pair itself must be non-null; unlike the range actions, its second member may
		// be null.
		return findTarget(repoContext) != null;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
		final RepositoryInfo repository = repoContext.getRepository();
		final NullablePair pair = Assertions.requireNotNull(findTarget(repoContext));

		// The full ref list from the ref database goes through Repository4.filterRefs before it is
		// handed over for the choice.
		TrackingActions.chooseTrackedBranch(repository, (CommitRef3) pair.first, (CommitRef3) pair.second,
				Repository4.filterRefs(repository.getRefDatabase().getRefs()), actionContext.getExecutor());
	}
}
