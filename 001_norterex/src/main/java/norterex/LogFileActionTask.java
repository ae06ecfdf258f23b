/*
 * Holds a frame and an update mode, and when run asks that frame's log table to reload its commits
 * with the stored mode, passing null for both other arguments and returning no follow-up display
 * task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogFileActionTask extends CommandOperation {

    final GraphUpdateMode mode;
    final LogFileFrame owner;

    LogFileActionTask(LogFileFrame frame, GraphUpdateMode reloadMode) {
        this.owner = frame;
        this.mode = reloadMode;
    }

    @Override
    protected @Nullable EdtTask doRun(@NotNull ProgressSink monitor, @NotNull Flag progress) throws GitException {
        this.owner.logTable.loadCommitsWithNodeCache(mode, null, null);
        return null;
    }
}
