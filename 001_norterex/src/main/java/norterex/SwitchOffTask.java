/*
 * Background repository operation that runs the facade's operations for the owning action's
 * configuration and then signals a change to listeners.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SwitchOffTask extends SingleRepositoryOperation {

  /*wtf:parent*/ final SwitchOffAction owner;

  SwitchOffTask(
      final SwitchOffAction owner,
      final RepoPaths repositories
  ) {
    super(repositories);
    this.owner = owner;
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
  ) throws SourceException, GitStateException {
    // The configuration is taken from the owner at run time; if execute throws, notifyChanged is
    // not reached.
    new GitFlowFacade(owner.flowConfig, client)
        .createOperations()
        .execute();
    changeListener.notifyChanged(context, ChangeType.EMPTY, true);
    return null;
  }
}
