/*
 * Builds git remote subcommands to add, rename, remove and re-point a named remote, and runs each
 * through the inherited runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RemoteCommand extends PathCommand {
  public RemoteCommand(@NotNull RepoPaths repoPaths, @NotNull GitCommandRunner cmd) {
    super(repoPaths, cmd);
  }

  public void add(@NotNull String name, @NotNull ResourceUri uri, @NotNull OutputListener output) throws GitException {
    CommandLine cmd = new CommandLine("remote");
    cmd.add("add");
    cmd.add(name);
    cmd.add(uri.toEncodedString(true));
    run(cmd, output);
  }

  public void rename(@NotNull String name, @NotNull String newName, @NotNull OutputListener output) throws GitException {
    CommandLine cmd = new CommandLine("remote");
    cmd.add("rename");
    cmd.add(name);
    cmd.add(newName);
    run(cmd, output);
  }

  public void remove(@NotNull String name, @NotNull OutputListener output) throws GitException {
    CommandLine cmd = new CommandLine("remote");
    // Uses git's short rm form of remote remove.
    cmd.add("rm");
    cmd.add(name);
    run(cmd, output);
  }

  public void setUrl(@NotNull String name, @NotNull ResourceUri uri, boolean push, @NotNull OutputListener output) throws GitException {
    CommandLine cmd = new CommandLine("remote");
    cmd.add("set-url");
    // With push set, only the remote's push URL is changed; otherwise git changes its main URL.
    if (push) {
      cmd.add("--push");
    }

    cmd.add(name);
    cmd.add(uri.toEncodedString(true));
    run(cmd, output);
  }
}
