/*
 * Runs when the stop-tracking confirmation is accepted. resetCache schedules a
 * ResetTrackingOperation for the branch on the action context's command context, labelled with the
 * stop-tracking text.
 */
package norterex;

class ResetTrackingJob
        extends OptionHandler2
{
    final ActionContext3 context;
    final RepoPaths repository;
    final CommitRef3 branch;

    ResetTrackingJob( ActionContext3 context, RepoPaths repository, CommitRef3 branch )
    {
        this.context = context;
        this.repository = repository;
        this.branch = branch;
    }

    @Override
    protected void resetCache()
    {
        context.getCommandContext().schedule( new ResetTrackingOperation( repository, branch ), new OperationName( BranchDialogTexts.stopTrackingLabel() ) );
    }

}
