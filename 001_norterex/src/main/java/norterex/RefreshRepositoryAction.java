/*
 * Refreshes the repository's refs on request; because canRun always returns true, the action is
 * enabled for any selection.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class RefreshRepositoryAction extends AbstractCommitAction
{
	public RefreshRepositoryAction(RevisionViewModel revisionViewModel)
	{
		super(revisionViewModel);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		return true;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		// The repository comes from the action context; repoContext is not used here.
		final var repository = actionContext.getRepository();
		// Singleton of SubmoduleRef.DEFAULT selects all submodules rather than a specific one.
		repository.refreshRefs(true, Collections.singleton(SubmoduleRef.DEFAULT), true);
	}
}
