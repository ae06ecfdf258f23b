/*
 * Background operation that removes tracking from one branch. It calls
 * RemoteConfig.configureTracking with null in place of the tracked branch, where
 * SetTrackingOperation passes the chosen one. It then notifies the change listener with
 * ChangeType.EMPTY and returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetTrackingOperation
        extends SingleRepositoryOperation
{
    private final CommitRef3 branch;

    public ResetTrackingOperation( RepoPaths paths, CommitRef3 branch )
    {
        super( paths );
        this.branch = branch;
    }

    @Override
    protected EdtTask runOnRepository( @NotNull TaskContext context, @NotNull RepositoryClient repository, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener taskState, @NotNull ProgressSink monitor, @NotNull Flag listener )
            throws GitException
    {
        OperationsLog.debug( "Reset tracking for " + context + " branch " + branch );
        RemoteConfig.configureTracking( branch, null, output.getMonitor(), repository );
        taskState.notifyChanged( context, ChangeType.EMPTY, false );
        return null;
    }

}
