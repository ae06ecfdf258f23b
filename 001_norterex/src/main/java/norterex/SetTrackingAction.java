/*
 * Menu action that starts setting the tracked branch for the selection in the branches view. The
 * decisions and follow-up dialogs live in TrackingActions: canSetTracking decides whether the
 * action is enabled, canResetTracking (a single ref) decides whether it is available, and
 * setTracking runs once the selection check passes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SetTrackingAction
        extends RepositoryActionBase
{
    public SetTrackingAction( @NotNull ActionContext2 actionContext, @NotNull ActionOptions options )
    {
        super( actionContext, options );
    }

    @Override
    public boolean isEnabledFor( @NotNull RepositoryActionContext repoContext )
    {
        // A repository without a branch disables the action before the selection is inspected.
        if ( !RepositoryActionBase.hasBranch( repoContext.getRepositoryOrNull() ) )
            return false;
        else
            return TrackingActions.canSetTracking( getSelection( repoContext ), repoContext.getNodeSelection() );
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
        String prompt = "Select the branch for which to set tracking.";
        // A failed selection check ends the action. The prompt tells the user which selection is
        // expected.
        if ( !repoContext.checkSelection( prompt, true, false, false ) )
            return;
        else
            TrackingActions.setTracking( getSelection( repoContext ), repositoryModel );
    }

    @NotNull
    private BranchesViewSelection getSelection( @NotNull RepositoryActionContext repoContext )
    {
        BranchesViewSelection selectedNode = repoContext.getBranchNode( true );
        return selectedNode;
    }

}
