/*
 * Rebases the current head onto the selected ref. execute registers a task built by
 * HistoryRewriteGuard around the current head, its upstream and the ref, and that task is given a
 * callback that calls rebase. rebase runs RebaseHelper with the "std.rebase" conflict patterns and
 * a check that the working tree is clean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseAction extends RefTypeAction {
	public static void rebase(
			@NotNull RepositoryInfo repository, @NotNull NamedRef2 ref,
			@NotNull ActionContext actionContext )
	{
		final ActionOptions uiContext = actionContext.getUiContext();
		OutputPatterns patterns = OutputPatterns.forConflicts( "std.rebase", uiContext.getResources() );
		RebaseHelper.rebaseOntoCommit( ref, repository, actionContext.getExecutor(), uiContext, patterns, ( name, client ) -> ModeProvider.ensureClean( name, client ) );
	}

	public RebaseAction( RevisionViewModel context )
	{
		super( context, ViewSection.history, ViewSection.refs );
	}

	@Override
	protected boolean canRun(
			@NotNull RepoContext context,
			@NotNull ActionContext actionContext )
	{
		// Also requires a head ref and a repository in the NORMAL state, on top of the superclass
		// checks.
		return super.canRun( context, actionContext )
				&& context.getTreeOptions().headRef( true ) != null
				&& context.getRepository().getRepoState() == RepositoryState.NORMAL;
	}

	@Override
	protected void execute( @NotNull RepoContext context, @NotNull ActionContext actionContext )
	{
		final RepositoryInfo repository = context.getRepository();
		// Relies on canRun having found a head ref.
		final NamedRef2 ref = Assertions.requireNotNull( context.getTreeOptions().headRef( true ) );

		actionContext.getWorkspace().setStatusSource( ( taskContext, progress, cancelFlag, outerScope ) -> {
			// The upstream must be non-null here. rebase itself runs only through the callback
			// passed to the guard task.
			return HistoryRewriteGuard.createSquashTask( repository, Assertions.requireNotNull( context.getUpstream() ), ref, actionContext.getUiContext().getHookRegistry(), actionContext.getExecutor().getChangeFilter(), "Rebase", () -> rebase( repository, ref, actionContext ) );
		} );
	}
}
