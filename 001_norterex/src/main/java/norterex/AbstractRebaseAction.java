/*
 * Runs a rebase on a single repository by wrapping the subclass's executeRebase in a
 * RebaseExecution step and handing that step to SubmodulesUpdater, together with the two optional
 * host and executor objects. Subclasses supply only the rebase itself. Whether the finishing steps
 * run afterwards depends on executeRebase's return value, which RebaseExecution checks. Once the
 * runner returns, the whole repository is reported as changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for performing rebase operation.
 */
abstract class AbstractRebaseAction extends SingleRepositoryOperation {
    /**
     * Either field may be null; both are only forwarded to SubmodulesUpdater.runUpdate.
     */
    private final OperationHost firstOption;
    private final ExecutorProvider secondOption;

    /**
     * Performs the rebase operation itself.
     *
     * @return true, if the finishing steps should be applied afterwards
     * @throws GitException GitException
     */
    protected abstract boolean executeRebase(TaskContext repository, RepositoryClient repositoryClient, CommandOutputSink outputHandler, ProgressSink progressMonitor) throws GitException;

    protected AbstractRebaseAction(RepoPaths context, @Nullable OperationHost firstOption, @Nullable ExecutorProvider secondOption) {
        super(context);
        this.firstOption = firstOption;
        this.secondOption = secondOption;
    }

    @Override
    protected EdtTask runOnRepository(@NotNull TaskContext repository, @NotNull RepositoryClient repositoryClient, @NotNull CommandOutputSink outputHandler,
            @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressMonitor, @NotNull Flag flag) throws GitException {
        SubmodulesUpdater.runUpdate(new RebaseExecution(this, repository, repositoryClient, outputHandler), OnOffAlways.on, repositoryClient, this.firstOption, this.secondOption, outputHandler,
                changeListener, progressMonitor, flag);
        // This notification is sent only if runUpdate returns normally; a GitException from it
        // propagates and skips the notification. Returning null hands back no EdtTask.
        changeListener.notifyChanged(repository, ChangeType.INFINITY, false);
        return null;
    }
}
