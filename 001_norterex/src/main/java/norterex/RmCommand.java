/*
 * Runs git rm either for a list of paths or for everything under one directory, adding --force and
 * --cached, which limits the removal to the index, as requested.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RmCommand extends PathspecCommand {
  public RmCommand(@NotNull RepoPaths repoPaths, @NotNull GitCommandRunner gitCommandRunner, @NotNull TempPathProvider tempPathProvider) {
    super(repoPaths, gitCommandRunner, tempPathProvider);
  }

  public void removePaths(
          List paths,
          boolean cached,
          boolean force,
          @NotNull OutputListener outputListener,
          ProgressSink progressSink
  ) throws GitException {
    CommandLine cmd = new CommandLine("rm");
    if (force) {
      cmd.add("--force");
    }

    if (cached) {
      cmd.add("--cached");
    }

    // The path list goes through runWithPathspec rather than onto the argument list.
    runWithPathspec(cmd, paths, outputListener, progressSink);
  }

  public void removeAll(FsPath path, boolean cached, boolean force, @NotNull OutputListener output) throws GitException {
    CommandLine cmd = new CommandLine("rm");
    if (force) {
      cmd.add("--force");
    }

    if (cached) {
      cmd.add("--cached");
    }

    cmd.add(path.toRelativeString() + "/*");
    this.run(cmd, output);
  }
}
