/*
 * Step that AbstractSyncAction hands to SubmodulesUpdater. run calls the action's execute, then
 * reports the request's location to the action's result handler. It returns true whenever execute
 * does not throw.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SyncTask extends OperationStep {
  final TaskContext request;

  final AbstractSyncAction action;

  SyncTask(AbstractSyncAction action, TaskContext request) {
    super();
    this.action = action;
    this.request = request;
  }

  @Override
  public boolean run(@NotNull RepositoryClient clientEnvironment, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressNotifier, @NotNull Flag progressMonitor) throws GitException {
    this.action.execute(clientEnvironment, context, progressNotifier);
    this.action.resultHandler.onComplete(this.request.getLocation());
    return true;
  }
}
