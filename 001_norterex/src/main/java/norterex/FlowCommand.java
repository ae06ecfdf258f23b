/*
 * Runs the flow subcommand. A static probe reads its version from the git executable's directory,
 * and an instance method runs a flow operation with arguments in the repository, streaming output
 * to a listener.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlowCommand extends PathCommand {
  @Nullable
  public static String getFlowVersion(@NotNull GitExecutable git) throws GitException {
    // The probe runs in the folder holding the git executable, using that executable's runner, so
    // it needs no repository.
    RepoCommand command = new RepoCommand(git.getExecutablePath().getParent(), git.newCommandRunner());
    ByteArrayOutputStream stdout = new ByteArrayOutputStream();
    ByteArrayOutputStream stderr = new ByteArrayOutputStream();
    ByteArrayInputStream stdin = new ByteArrayInputStream(new byte[0]);
    int exitCode = command.createRunner(CommandLine.create("flow", new String[]{"version"})).execute(new CapturedStreams(stdout, stderr, stdin));

    // Any nonzero exit yields null instead of an exception. On success, the trimmed UTF-8 output
    // is returned as the version text.
    if (exitCode != 0) return null;
    return stdout.toString(StandardCharsets.UTF_8).trim();
  }


  public FlowCommand(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner) {
    super(paths, runner);
  }


  public void runFlow(@NotNull String operation, @NotNull List arguments, @NotNull OutputListener outputListener) throws GitException {
    // Arguments are ordered as flow, then the operation, then the given arguments.
    CommandLine command = new CommandLine("flow");
    command.add(operation);
    command.addAll(arguments);
    run(command, outputListener);
  }
}
