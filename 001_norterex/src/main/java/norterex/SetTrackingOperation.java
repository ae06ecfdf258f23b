/*
 * Background operation that makes one branch track another. runOnRepository writes the tracking
 * configuration through RemoteConfig.configureTracking with both refs, then notifies the change
 * listener with ChangeType.EMPTY. TrackingActions.scheduleSetTracking queues it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SetTrackingOperation
        extends SingleRepositoryOperation
{
    private final CommitRef3 branch;
    /**
     * The ref that branch will track. ResetTrackingOperation passes null in this position instead.
     */
    private final CommitRef3 trackedBranch;

    public SetTrackingOperation( @NotNull RepoPaths paths, @NotNull CommitRef3 branch, @NotNull CommitRef3 trackedBranch )
    {
        super( paths );
        this.branch = branch;
        this.trackedBranch = trackedBranch;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository( @NotNull TaskContext context, @NotNull RepositoryClient repository, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener taskState, @NotNull ProgressSink monitor, @NotNull Flag listener )
            throws GitException
    {
        OperationsLog.debug( "Set tracking branch for " + context + " branch " + branch + " to " + trackedBranch );
        RemoteConfig.configureTracking( branch, trackedBranch, output.getMonitor(), repository );
        taskState.notifyChanged( context, ChangeType.EMPTY, false );
        return null;
    }

}
