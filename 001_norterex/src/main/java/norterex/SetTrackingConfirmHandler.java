package norterex;

/**
 * Confirm handler that schedules letting one of two selected branches track the other.
 */
class SetTrackingConfirmHandler
        extends OptionHandler2
{
    final RepoPaths repository;
    final HeadInfo tracked;
    final HeadInfo branch;
    final ActionContext3 context;

    SetTrackingConfirmHandler( RepoPaths repository, HeadInfo tracked, HeadInfo branch, ActionContext3 context )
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
