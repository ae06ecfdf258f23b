package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The type Cherry pick command.
 */
public class CherryPickCommand extends PathCommand {
  /**
   * Instantiates a new Cherry pick command.
   *
   * @param dirAccess  the dir access
   * @param gitContext the git context
   */
  public CherryPickCommand(@NotNull RepoPaths dirAccess, @NotNull GitCommandRunner gitContext) {
    super(dirAccess, gitContext);
  }

  /**
   * Cherry pick.
   *
   * @param commits      the commits
   * @param noCommit     when false, adds --no-commit
   * @param allowEmpty   the allow empty
   * @param addCherry    the add cherry
   * @param subtreePath  the subtree path
   * @param outputWriter the output writer
   * @throws GitException the git exception
   */
  public void cherryPick(@NotNull List<Sha1Digest> commits, boolean noCommit, boolean allowEmpty, boolean addCherry, @NotNull FsPath subtreePath, @NotNull OutputListener outputWriter) throws GitException {
    CommandLine commandLine = new CommandLine("cherry-pick");

    // The flag works inverted: false adds --no-commit, true lets each pick be committed.
    if (!noCommit) {
      commandLine.add("--no-commit");
    }

    // --allow-empty is only added when git is at least 1.7.11, so older versions run without it.
    if (allowEmpty && GitExecutable.isVersionAtLeast(this.getKey(), "1.7.11")) {
      commandLine.add("--allow-empty");
    }

    // --mainline 1 takes the first parent as the base, which lets merge commits be picked.
    commandLine.add("--mainline");
    commandLine.add("1");
    if (addCherry) {
      commandLine.add("-x");
    }

    for (Sha1Digest sha1 : commits) {
      commandLine.add(sha1.toHexString());
    }

    // For a non-root subtree path, the subtree strategy applies the changes below that directory.
    if (!subtreePath.isRoot()) {
      commandLine.add("--strategy=subtree");
      commandLine.add("-Xsubtree=" + subtreePath.toRelativeString());
    }

    // Exit code 1 (conflicts) is accepted as well as success, so the caller must check the state
    // afterwards.
    this.createRunner(commandLine).executeChecked(outputWriter, new int[]{1});
  }

  /**
   * Abort.
   *
   * @param outputWriter the output writer
   * @throws GitException the git exception
   */
  public void abort(@NotNull OutputListener outputWriter) throws GitException {
    run(CommandLine.create("cherry-pick", "--abort"), outputWriter);
  }

  /**
   * Resume.
   *
   * @param outputWriter the output writer
   * @throws GitException the git exception
   */
  public void resume(@NotNull OutputListener outputWriter) throws GitException {
    run(CommandLine.create("cherry-pick", "--continue"), outputWriter);
  }

  /**
   * Skip.
   *
   * @param outputWriter the output writer
   * @throws GitException the git exception
   */
  public void skip(@NotNull OutputListener outputWriter) throws GitException {
    run(CommandLine.create("cherry-pick", "--skip"), outputWriter);
  }
}
