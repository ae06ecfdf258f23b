/*
 * Copies a text label for the selected pull request or ref to the clipboard. It widens the
 * branch-only enablement so that a single pull request also enables it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CopyRefOrPullRequestNameAction extends AbstractBranchAction
{
	public CopyRefOrPullRequestNameAction( RevisionViewModel context )
	{
		super( context );
	}

	@Override
	protected boolean canRun(
			@NotNull RepoContext context,
			@NotNull ActionContext actionContext )
	{
		final RefSelection2 options = context.getFileOptions();
		final PullRequestItem singleStash = options.getSingleStash();
		final ReferenceItem singleRef = options.getSingleRef();
		// Runnable when a single pull request or a single ref is selected.
		return singleStash != null || singleRef != null;
	}

	@Override
	protected void execute(
			@NotNull RepoContext context,
			@NotNull ActionContext actionContext )
	{
		final RefSelection2 selection = context.getFileOptions();
		final ReferenceItem singleRef = selection.getSingleRef();
		final PullRequestItem singleStash = selection.getSingleStash();

		final String ticket;
		// A pull request takes priority over a ref. For example, id 42 with source branch "topic"
		// copies "#42 topic"; otherwise the ref's display name is copied.
		if( singleStash != null )
			ticket = "#" + singleStash.getId() + " " + singleStash.getSourceBranch();
		else if( singleRef == null )
			throw new BugException();
		else
			ticket = singleRef.getRef().getDisplayName();

		final ActionOptions options = actionContext.getUiContext();
		options.copyToClipboard( ticket);
	}

	@Override
	protected boolean isEnabledFor(
			@NotNull RepoContext context,
			@Nullable ActionContext uiContext )
	{
		// Enabled by the branch-only rule or, failing that, by a single selected pull request.
		if( super.isEnabledFor( context, uiContext ) )
			return true;
		else
			return context.getFileOptions().getSingleStash() != null;
	}
}
