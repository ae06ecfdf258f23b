package norterex;

/**
 * Confirm handler that schedules letting the branch track the branch chosen in the dialog.
 */
class SelectTrackedHandler
        extends OptionHandler2
{
    final RepoPaths repository;
    final CommitRef3 branch;
    final BranchSelectDialog dialog;
    final ActionContext3 context;

    SelectTrackedHandler( RepoPaths repository, CommitRef3 branch, BranchSelectDialog dialog, ActionContext3 context )
    {
        this.repository = repository;
        this.branch = branch;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    protected void resetCache()
    {
        // Runs on confirm. The selected branch is read only now, so the choice the dialog holds at
        // confirmation is the one scheduled.
        TrackingActions.scheduleSetTracking( repository, branch, dialog.getSelectedBranch(), context.getCommandContext() );
    }

}
