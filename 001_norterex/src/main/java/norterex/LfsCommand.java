package norterex;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class LfsCommand extends PathCommand {
  /**
   * Instantiates a new Lfs command.
   *
   * @param dirAccess  the dir access
   * @param gitContext the git context
   */
  public LfsCommand(@NotNull RepoPaths dirAccess, @NotNull GitCommandRunner gitContext) {
    super(dirAccess, gitContext);
  }

  /**
   * Install.
   *
   * @param listener the listener
   * @throws GitException the git exception
   */
  public void install(@NotNull OutputListener listener) throws GitException {
    run(CommandLine.create("lfs", "install"), listener);
  }

  /**
   * Track.
   *
   * @param pattern  the pattern
   * @param listener the listener
   * @throws GitException the git exception
   */
  public void track(String pattern, OutputListener listener) throws GitException {
    CommandLine commandLine = new CommandLine("lfs");
    commandLine.add("track");
    commandLine.add(pattern);

    run(commandLine, listener);
  }

  /**
   * Lock.
   *
   * @param fsPath   the fs path
   * @param listener the listener
   * @throws GitException the git exception
   */
  public void lock(FsPath fsPath, OutputListener listener) throws GitException {
    CommandLine commandLine = new CommandLine("lfs");
    commandLine.add("lock");
    // The path is passed relative to the working tree root, which lfs lock expects.
    commandLine.add(fsPath.toRelativeString());

    run(commandLine, listener);
  }

  /**
   * List locks.
   *
   * @param stdout    the stdout
   * @param localOnly the local only
   * @param json      the json
   * @param listener  the listener
   * @throws GitException the git exception
   */
  public void listLocks(OutputStream stdout, boolean localOnly, boolean json, OutputListener listener) throws GitException {
    CommandLine commandLine = new CommandLine("lfs");
    commandLine.add("locks");

    if (localOnly) {
      commandLine.add("--local");
    }

    if (json) {
      commandLine.add("--json");
    }

    // The output goes through a forwarder that passes every listener call on unchanged to the
    // given listener.
    LfsOutputForwarder wrapper = new LfsOutputForwarder(this, listener);

    ByteArrayOutputStream stderrBuf = new ByteArrayOutputStream();

    ProcessStreamsSource streams = new LfsLocksStreams(this, stdout, stderrBuf);
    // Output goes to the caller's stream and stderr is buffered, so the failure message can carry
    // git's own error text.
    int exitCode = createRunner(commandLine).execute(streams, wrapper);
    // Any non-zero exit is treated as failure; stdout may already hold partial output by then.
    if (exitCode != 0) {
      throw new DetailedException("lfs-locks failed", stderrBuf.toString(StandardCharsets.UTF_8));
    }
  }

  /**
   * Unlock.
   *
   * @param fsPath   the fs path
   * @param listener the listener
   * @throws GitException the git exception
   */
  public void unlock(FsPath fsPath, OutputListener listener) throws GitException {
    CommandLine commandLine = new CommandLine("lfs");
    commandLine.add("unlock");
    commandLine.add(fsPath.toRelativeString());

    run(commandLine, listener);
  }

  /**
   * Prune.
   *
   * @param listener the listener
   * @throws GitException the git exception
   */
  public void prune(OutputListener listener) throws GitException {
    CommandLine commandLine = new CommandLine("lfs");
    commandLine.add("prune");
    // --verify-remote makes git lfs check that objects exist on the remote before deleting local
    // copies.
    commandLine.add("--verify-remote");
    run(commandLine, listener);
  }
}
