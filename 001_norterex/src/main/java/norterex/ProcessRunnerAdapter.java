/*
 * Adapts a GitExecutable to the GitCommandRunner interface. The version query and command
 * execution are forwarded to the wrapped executable, and the only state kept is that executable,
 * so exit codes and exceptions come straight from it.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProcessRunnerAdapter implements GitCommandRunner
{
  ProcessRunnerAdapter(GitExecutable executable)
  {
    this.executable = executable;
  }

  final GitExecutable executable;

  @Override
  @Nullable
  public String getVersionString() throws Cancellation, ExecutableException
  {
    return executable.getVersion();
  }

  @Override
  public int execute(@NotNull final CommandLine commandLine,
                     @NotNull final Path directory,
                     @Nullable final Consumer shellInfo,
                     @NotNull final OutputStream stdout,
                     @NotNull final OutputStream stderr,
                     @NotNull final InputStream stdin,
                     RemoteLocation remoteLocation,
                     @Nullable final Flag cancelCheck,
                     @NotNull final OutputListener commandListener,
                     final boolean runsInMainThread) throws GitException
  {
    // Arguments keep the interface's order; Collections.emptyList() fills the extra slot between
    // commandListener and runsInMainThread, which the interface does not supply.
    return executable.execute(commandLine, directory,
                              shellInfo, stdout, stderr, stdin, remoteLocation, cancelCheck,
                              commandListener,
                              Collections.emptyList(),
                              runsInMainThread);
  }
}
