/*
 * Offers interactive rebase, with its title from RebaseStrings, for a selection that has a single
 * commit entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseBranchAction extends BranchActionSet
{
	public RebaseBranchAction( RevisionViewModel context )
	{
		super( RebaseStrings.getRebaseInteractiveTitle(), context );
	}

	@Override
	protected boolean isApplicable(
			@NotNull CommitSelection3 selection, RepoContext context,
			@NotNull ActionContext actionContext )
	{
		return selection.getSingleEntry() != null;
	}

	@Override
	protected void perform(
			@NotNull CommitSelection3 selection, @NotNull RepoContext context,
			@NotNull ActionContext actionContext )
	{
		final CommitNodeAdapter main = selection.getSingleEntry();
		// The entry is checked again because perform repeats the lookup. The rebase asks for
		// confirmation and uses that commit's id and repository.
		if( main != null )
		{
			ActionContext3 executor = actionContext.getExecutor();
			ActionOptions ui = actionContext.getUiContext();
			RebaseHelper.rebaseCommitWithConfirm( main.getCommitId(), main.getRepository(), executor, ui, OutputPatterns.forConflicts( "std.rebase", ui.getResources() ) );
		}
	}
}
