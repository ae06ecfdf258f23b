/*
 * Adapts the generic action hooks into a two-step contract for subclasses. checkApplicable needs a
 * non-null ActionContext, the subclass's canRun and an allowed repository validity. performOn then
 * passes the context, which must not be null, to execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommitAction extends ContextAwareAction {
	protected abstract boolean canRun(@NotNull RepoContext context, @NotNull ActionContext actionContext);

	protected abstract void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext);

	protected AbstractCommitAction(RevisionViewModel errorHandler) {
		super(errorHandler);
	}

	@Override
	protected final boolean checkApplicable(@NotNull RepoContext repoContext, @Nullable ActionContext actionContext) {
		final RepositoryInfo repository = repoContext.getRepository();
		// The null check comes first, so canRun never receives a null context.
		return actionContext != null //
				&& canRun(repoContext, actionContext) //
				&& isStateAllowed(repository.getValidity());
	}

	@Override
	protected final void performOn(@NotNull RepoContext context, @Nullable ActionContext actionContext) {
		execute(context, Assertions.requireNotNull(actionContext));
	}

	/**
	 * By default only VALID passes, and a null status is rejected; subclasses override this to
	 * accept other states.
	 */
	protected boolean isStateAllowed(@Nullable ValidityStatus validityStatus) {
		return validityStatus == ValidityStatus.VALID;
	}
}
