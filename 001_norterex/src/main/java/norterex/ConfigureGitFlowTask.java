/*
 * Background repository operation that writes a Git-Flow configuration through GitFlowFacade and
 * then reports a change so that listeners can refresh.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigureGitFlowTask extends SingleRepositoryOperation {

  /*wtf:closure*/ final GitFlowConfig flowConfig;

  ConfigureGitFlowTask(
      final ConfigureGitFlowAction owner,
      final RepoPaths repositories,
      final GitFlowConfig flowConfig
  ) {
    super(repositories);
    this.flowConfig = flowConfig;
  }

  @Override
  @Nullable
  protected EdtTask runOnRepository(
      @NotNull final TaskContext context,
      @NotNull final RepositoryClient client,
      @NotNull final CommandOutputSink commandOutput,
      @NotNull final RepositoryChangeListener changeListener,
      @NotNull final ProgressSink progressOccupation,
      @NotNull final Flag cancellationQuery
  ) throws GitException {
    // The operations are built from the configuration captured at construction and run with the
    // command output monitor; if they throw a GitException, it propagates and the change
    // notification is skipped.
    new GitFlowFacade(flowConfig, client)
        .createOperations()
        .execute(true, commandOutput.getMonitor());
    changeListener.notifyChanged(context, ChangeType.EMPTY, true);
    return null;
  }
}
