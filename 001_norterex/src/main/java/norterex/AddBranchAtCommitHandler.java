/*
 * Adds a branch at the commit selected in a branch node's primary diff. isEnabled and perform cast
 * their argument to BranchNode3 and pass it to isApplicable and applyTracking. The branch itself
 * is created by WorkTreeAddBranchAction.addBranch, using the commit's id wrapped in a DigestLabel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AddBranchAtCommitHandler
        extends AbstractRepositoryItem
{
    public AddBranchAtCommitHandler( @NotNull BranchNode3 item, @NotNull ActionContext2 actionContext, @NotNull ActionOptions options )
    {
        super( item, actionContext, options );
        initialize();
    }

    protected boolean isApplicable( @NotNull BranchNode3 item )
    {
        if ( item.getRepositoryOrNull() == null )
            return false;
        else
            return item.getPrimaryDiff().getSelectedCommit() != null;
    }

    protected void applyTracking( @NotNull BranchNode3 item )
    {
        ScopedRepo repoContext = Assertions.requireNotNull( item.getRepository() );
        if ( !RepositoryActionBase.checkNotEmptyAndValid( repoContext, BranchDialogTexts.addBranchTitle(), context.getShellScope() ) )
            return;
        // The selected commit is read again here rather than trusting isApplicable, so a selection
        // cleared since then ends the action without adding a branch.
        GraphCommit commit = item.getPrimaryDiff().getSelectedCommit();
        if ( commit == null )
        {
            return;
        } else
        {
            DigestLabel hash = new DigestLabel( commit.getCommitId() );
            WorkTreeAddBranchAction.addBranch( repoContext, hash, context, options );
            return;
        }
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent item)
    {
        return isApplicable( (BranchNode3) item );
    }

    @Override
    protected void perform(@NotNull Object anEvent)
    {
        applyTracking( (BranchNode3) anEvent );
    }

}
