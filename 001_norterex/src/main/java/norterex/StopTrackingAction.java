/*
 * Menu action that stops tracking for the branch selected in the branches view. Enabling needs a
 * repository with a branch and a passing TrackingActions.canStopTracking, and availability needs a
 * single ref. runFor hands the selection to TrackingActions.resetTracking, which asks for
 * confirmation before anything changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StopTrackingAction
        extends RepositoryActionBase
{
    public StopTrackingAction( @NotNull ActionContext2 actionContext, @NotNull ActionOptions options )
    {
        super( actionContext, options );
    }

    @Override
    public boolean isEnabledFor( @NotNull RepositoryActionContext repoContext )
    {
        if ( !RepositoryActionBase.hasBranch( repoContext.getRepositoryOrNull() ) )
            return false;
        else
            return TrackingActions.canStopTracking( getSelection( repoContext ), repoContext.getNodeSelection() );
    }

    @Override
    public boolean isAvailableFor( @NotNull RepositoryActionContext repoContext )
    {
        if ( repoContext.isSingleSelection() )
            return TrackingActions.canResetTracking( getSelection( repoContext ) );
        else
            return false;
    }

    @Override
    public void runFor( @NotNull RepositoryActionContext repoContext )
    {
        String prompt = "Select the branch for which to stop tracking.";
        if ( !repoContext.checkSelection( prompt, true, false, false ) )
            return;
        else
            TrackingActions.resetTracking( getSelection( repoContext ), repositoryModel );
    }

    @NotNull
    private BranchesViewSelection getSelection( @NotNull RepositoryActionContext repoContext )
    {
        BranchesViewSelection selectedNode = repoContext.getBranchNode( true );
        return selectedNode;
    }

}
