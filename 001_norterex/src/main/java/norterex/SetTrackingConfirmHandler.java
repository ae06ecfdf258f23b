package norterex;

/**
 * Confirm handler that schedules letting one of two selected branches track the other.
 */
class SetTrackingConfirmHandler
        extends OptionHandler2
{
    final RepoPaths repository;
    final RepositoryView2 tracked;
    final RepositoryView2 branch;
    final ActionContext3 context;

    SetTrackingConfirmHandler( RepoPaths repository, RepositoryView2 tracked, RepositoryView2 branch, ActionContext3 context )
    {
        this.repository = repository;
        this.tracked = tracked;
        this.branch = branch;
        this.context = context;
    }

    @Override
    protected void resetCache()
    {
        TrackingActions.scheduleSetTracking( repository, branch.getRef(), tracked.getRef(), context.getCommandContext() );
    }

}
