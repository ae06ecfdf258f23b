/*
 * Contract for running Git: getVersionString may yield no version text, and execute runs a command
 * in a Git directory, wiring in caller-supplied output, error and input streams plus an optional
 * remote location and flags.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitCommandRunner
{
  @Nullable String getVersionString() throws Cancellation, ExecutableException;

  /**
   * Runs the given Git command with the given streams.
   */
  int execute(
    @NotNull CommandLine args,
    @NotNull Path gitDir,
    @Nullable Consumer<Process> processCallback,
    @NotNull OutputStream stdout,
    @NotNull OutputStream stderr,
    @NotNull InputStream stdin,
    @Nullable RemoteLocation remoteLocation,
    @Nullable Flag flags,
    @NotNull OutputListener commandListener,
    boolean ignoreFailure
  ) throws GitException;
}
