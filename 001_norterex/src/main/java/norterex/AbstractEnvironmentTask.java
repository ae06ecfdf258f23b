/*
 * Base for command handlers that run a Git-Flow step inside a repository client environment.
 * execute opens a client for the configured paths and hands it to SubmodulesUpdater together with
 * a ClientEnvironmentCallback. That callback then calls back into handleEnvironment, which each
 * subclass implements.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractEnvironmentTask
  implements CommandHandler {

  private final RepoPaths myClientSpec;
  final GitFlowConfig myFlowConfig;

  protected AbstractEnvironmentTask(@NotNull RepoPaths clientSpec, @NotNull GitFlowConfig flowConfig) {
    myClientSpec = clientSpec;
    myFlowConfig = flowConfig;
  }

  @NotNull
  @Override
  public final Set getCommandNames() {
    // The only command name is the root path of the repository paths given at construction.
    return Collections.singleton(myClientSpec.getRootPath());
  }

  @Nullable
  @Override
  public final EdtTask execute(@NotNull RepositoryClientFactory clientFactory, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag cancelled)
      throws GitException {
    // try-with-resources closes the client once runUpdate returns or throws, so nothing reached
    // through handleEnvironment should keep it.
    try (RepositoryClient client2 = clientFactory.createClientEnvironment(myClientSpec)) {
      SubmodulesUpdater.runUpdate(
          new ClientEnvironmentCallback(this, commandOutput),
          OnOffAlways.on,
          client2, null, null,
          commandOutput, changeListener, progressSink, cancelled
      );
    }

    // Always null; all the work happens inside runUpdate.
    return null;
  }

  protected abstract boolean handleEnvironment(@NotNull GitFlowFacade flowOperations, @NotNull OutputListener monitor, @NotNull RepositoryChangeListener userInputs)
    throws GitException;
}
