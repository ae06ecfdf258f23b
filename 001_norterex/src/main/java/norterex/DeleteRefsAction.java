/*
 * Deletes the selected refs, tags or branches. execute turns the selection into BranchState items,
 * and integrate sends them down exactly one deletion path, in order of priority: remote branches
 * with confirmation, then tags with confirmation, then local branches. canRun allows only certain
 * combinations of selection kinds.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteRefsAction extends AbstractBranchAction {
	public static void integrate(
			@NotNull List toIntegrate,
			@NotNull RepositoryInfo repo,
			@NotNull ActionContext actionContext )
	{
		// If any remote branch is present, only the remote branches are passed on and each other
		// item in the list is skipped.
		final List remoteBranches = (List) toIntegrate.stream().map( r -> ( (BranchState) r ).getBranch() ).filter( p -> ( (CommitRef3) p ).hasRemote() ).collect( Collectors.toList( ) );
		if( remoteBranches.size() > 0 )
		{
			BranchPanelDeleteAction.confirmRemoteBranchDeletion( remoteBranches, repo, actionContext.getWorkspace(), actionContext.getExecutor().getShellScope() );
			return;
		}

		final List tags = (List) toIntegrate.stream().map( r -> ( (BranchState) r ).getBranch() ).filter( p -> ( (CommitRef3) p ).isTag() ).collect( Collectors.toList() );
		if( tags.size() > 0 )
		{
			// No remote entry is part of the selection (remote branches are handled above), so
			// the tags are deleted locally only.
			BranchPanelDeleteAction.confirmTagDeletion( tags, repo, Collections.emptySet(), actionContext.getWorkspace(), actionContext.getExecutor().getShellScope( ) );
			return;
		}

		// Reached only when there are no remote branches and no tags; keeps the items whose ref is
		// a branch.
		final List localBranches = filterUpdatable( toIntegrate );
		if( localBranches.size() > 0 )
			BranchPanelDeleteAction.deleteLocalBranches( localBranches, repo, actionContext.getExecutor() );
	}

	public DeleteRefsAction( RevisionViewModel context )
	{
		super( context );
	}

	@Override
	protected boolean canRun(
			@NotNull RepoContext context,
			@NotNull ActionContext actionContext )
	{
		final RefSelection2 selection = context.getFileOptions();
		// Allowed: refs only, as long as HEAD is not included; tags only; or branches with no refs
		// and no tags. Any mix, such as one ref plus one tag, returns false.
		final boolean refs = selection.getRefCount() > 0;
		final boolean tags = selection.getTags().size() > 0;
		final boolean branches = selection.getBranches().size() > 0;

		if( !(refs || tags || branches) )
			return false;
		else if( refs && !tags && !branches )
			return !selection.isHeadIncluded();
		else if( !refs && tags && !branches )
			return true;
		else if( !refs && !tags )
			return true;
		else
			return false;
	}

	@Override
	protected boolean isStateAllowed( @Nullable ValidityStatus state )
	{
		// Also allowed in bare repositories.
		return super.isStateAllowed( state ) || state == ValidityStatus.BARE;
	}

	@Override
	protected void execute(
			@NotNull RepoContext context,
			@NotNull ActionContext controller )
	{
		final RefSelection2 selection = context.getFileOptions();

		final List<PullRequestReview> toIntegrate = new ArrayList<>( selection.getRefs() );
		// Drafts are removed before conversion, so a selection made only of drafts deletes
		// nothing.
		toIntegrate.removeIf( r -> r.isDraft() );
		final List items = (List) toIntegrate.stream().map( r -> {
			final CommitRef3 ref = r.getRef();
			// Refs carry their requested branch, head flag and counts, while tags and branches use
			// null counts and false for head.
			return BranchState.of( ref, r.getRequestedBranch(), ref.isHead(), r.getCommentCount(), r.getTotalCount() );
		} ).collect( Collectors.toList() );

		final List tags = (List) selection.getTags().stream().map( r -> BranchState.of( ((ReferenceItem) r).getRef(), null, false, null, null ) ).collect( Collectors.toList() );
		items.addAll(tags);

		final List branches = (List) selection.getBranches().stream().map( r -> BranchState.of( ((ReferenceItem) r).getRef(), null, false, null, null ) ).collect( Collectors.toList() );
		items.addAll(branches);

		// Stops here when every ref was a draft and there are no tags or branches.
		if( items.isEmpty() )
			return;

		final RepositoryInfo repo = context.getRepository();
		integrate( items, repo, controller );
	}

	/**
	 * Keeps, in their original order, the states whose branch reports isBranch.
	 */
	private static List filterUpdatable( final List toIntegrate )
	{
		final List states = new ArrayList<>();
		for( final BranchState branchState : (List<BranchState>) toIntegrate )
		{
			if( branchState.getBranch().isBranch() )
				states.add( branchState );
		}

		return states;
	}
}
