package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The type Clean command.
 */
public final class CleanCommand extends PathCommand {
  /**
   * Instantiates a new Clean command.
   *
   * @param dirAccessor the dir accessor
   * @param gitContext  the git context
   */
  public CleanCommand(@NotNull RepoPaths dirAccessor, @NotNull GitCommandRunner gitContext) {
    super(dirAccessor, gitContext);
  }

  /**
   * Preview clean list.
   *
   * @param cleanMode         the clean mode
   * @param removeDirectories the remove directories
   * @param outputListener    the output listener
   * @return the list
   * @throws GitException the git exception
   */
  public List previewClean(@NotNull CleanMode cleanMode, boolean removeDirectories, OutputListener outputListener) throws GitException {
    CommandLine cmd = buildCleanArgs(cleanMode, removeDirectories);
    // --dry-run lists the files without deleting them; clean() uses --force for the real run.
    cmd.add("--dry-run");
    DryRunCollector collector = new DryRunCollector(outputListener);
    this.run(cmd, collector);
    // The paths come only from "Would remove" lines seen during the dry run.
    return collector.removedPaths;
  }

  /**
   * Clean.
   *
   * @param cleanMode         the clean mode
   * @param removeDirectories the remove directories
   * @param outputListener    the output listener
   * @throws GitException the git exception
   */
  public void clean(@NotNull CleanMode cleanMode, boolean removeDirectories, OutputListener outputListener) throws GitException {
    CommandLine commandLine = buildCleanArgs(cleanMode, removeDirectories);
    // --force is required unless the repository config relaxes clean.requireForce.
    commandLine.add("--force");
    this.run(commandLine, outputListener);
  }

  @NotNull
  private CommandLine buildCleanArgs(@NotNull CleanMode cleanMode, boolean removeDirectories) {
    CommandLine result = new CommandLine("clean");
    // -x removes ignored files as well as untracked ones; -X removes only ignored ones; untracked
    // adds no flag.
    if (cleanMode == CleanMode.untrackedAndIgnored) {
      result.add("-x");
    } else if (cleanMode == CleanMode.ignored) {
      result.add("-X");
    }

    if (removeDirectories) {
      result.add("-d");
    }

    return result;
  }
}
