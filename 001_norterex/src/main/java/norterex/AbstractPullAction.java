/*
 * Base for pull actions: canRun requires at least one configured remote and a NORMAL repository
 * state, and execute resolves the target remote before handing its primary remote to the
 * subclass's performPull.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AbstractPullAction extends AbstractCommitAction {

	protected abstract void performPull(@NotNull RepositoryInfo repo, @NotNull Remote remote, @NotNull RepoContext repoCtx, @NotNull ActionContext ctx, @NotNull ShellScope shell);

	protected AbstractPullAction(@NotNull RevisionViewModel navigator) {
		super(navigator);
	}
	
	@Override
	protected final boolean canRun(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RepositoryInfo repo = repoCtx.getRepository();
		return repo.getGitRepo().getRemotes().size() > 0 && repo.getRepoState() == RepositoryState.NORMAL;
	}
	
	@Override
	protected final void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RemoteResolver resolver = RemoteResolver.forTarget(repoCtx, new RemoteErrorReporter("Pull", getErrorHandler()));
		// A null resolver ends the action without pulling; the resolver was given an error
		// reporter labelled Pull.
		if(resolver == null)
			return;

		performPull(repoCtx.getRepository(), resolver.getPrimaryRemote(), repoCtx, ctx, getErrorHandler());
	}
}
