/*
 * Step given to SubmodulesUpdater that forwards each run to the owning task's handleEnvironment,
 * using a GitFlowFacade over the supplied client.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClientEnvironmentCallback extends OperationStep {

  final CommandOutputSink myCommandOutput;
  final AbstractEnvironmentTask myTask;

  ClientEnvironmentCallback(AbstractEnvironmentTask task, CommandOutputSink commandOutput2) {
    super();
    this.myTask = task;
    myCommandOutput = commandOutput2;
  }

  @Override
  public boolean run(@NotNull RepositoryClient client3, @NotNull CommandOutputSink commandOutput3, @NotNull RepositoryChangeListener changeListener2, @NotNull ProgressSink progressSink2, @NotNull Flag cancelled2)
      throws GitException {
    try {
      OutputListener monitor = myCommandOutput.getMonitor();
      return myTask.handleEnvironment(
          new GitFlowFacade(myTask.myFlowConfig, client3),
          monitor, changeListener2
      );
    } catch (GitFlowException e) {
      // Only a GitFlowException disables this step, and it is rethrown unchanged afterwards; other
      // GitExceptions pass through without disabling it.
      disable();
      throw e;
    }

  }
}
