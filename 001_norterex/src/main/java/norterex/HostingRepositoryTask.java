/*
 * Callback for one unit of repository work. run gets the local selection, the repository id, a
 * client, output and listener sinks, progress, a cancel flag and a shell scope, and may fail with
 * IOException or GitException.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface HostingRepositoryTask
{
  /**
   * Implementations share the command handler's logger.
   */
  Logger2 LOG = CommandHandler.LOG;

  void run( @NotNull SourceSelection selection, @NotNull RepositoryId repositoryId,
            @NotNull RepositoryClient client, @NotNull CommandOutputSink output,
            @NotNull RepositoryChangeListener changeListener, @NotNull TouchedProviderListener refreshCallback,
            @NotNull ProgressSink progress, @NotNull Flag cancelFlag, @NotNull ShellScope scope )
      throws IOException, GitException;
}
