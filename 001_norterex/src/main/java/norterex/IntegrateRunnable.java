/*
 * Confirmation callback for the integration dialog: resetCache has the dialog create the
 * integration operation and submits it to the owner's command context.
 */
package norterex;

class IntegrateRunnable extends OptionHandler2
{
    final FlowIntegrateDialog task;

    final RepositoryInfo repo;

    final CommitRef3 branch;

    final ShellScope monitor;

    final String branchName;

    final IntegrateBranchRunner owner;

    IntegrateRunnable( IntegrateBranchRunner owner_, FlowIntegrateDialog task_,
                       RepositoryInfo repo_, CommitRef3 branch_, ShellScope monitor_,
                       String branchName_ )
    {
        super();
        owner = owner_;
        task = task_;
        repo = repo_;
        branch = branch_;
        monitor = monitor_;
        branchName = branchName_;
    }

    @Override
    protected void resetCache()
    {
        AbstractEnvironmentTask action = task.createOperation( repo, branch, owner.options.getHistoryProvider(), monitor );
        // The operation is named after branchName, which the runner fills with the base branch
        // label, and uses the output patterns for gitflow.integrate.
        OperationName operationName = ( new OperationName( "Integrate '" + branchName + "'" ) ).setContext( OutputPatterns.forBranchStatus( "gitflow.integrate", owner.options.getOutputOptions() ) );
        owner.context.getCommandContext().execute( action, operationName );
    }
}
