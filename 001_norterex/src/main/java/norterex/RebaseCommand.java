/*
 * Drives git rebase, commit and the rebase control commands through the inherited command runner.
 * The operations that can rewrite the working tree, other than abort, create an EolCheckout before
 * running git and call fixLineEndings after it, so the fixer has to be set up first. Rebase output
 * passes through RebaseTodoFilter, which turns the step counter into progress over the first nine
 * tenths of the sink and leaves the last tenth for the line-ending pass.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseCommand extends PathCommand {
  private final RepositoryClient repository;

  public RebaseCommand(@NotNull RepositoryClient repository) {
    super(repository.getRepository(), repository);
    this.repository = repository;
  }

  public void rebase(@Nullable NamedRef2 ref,
                     @Nullable Sha1Digest upstream,
                     @NotNull NamedRef2 newBase,
                     boolean preserveMerges,
                     boolean forkPoint,
                     boolean allowAnyExitCode,
                     @NotNull OutputListener output,
                     ProgressSink progressSink)
        throws GitException {
    CommandLine cmd = new CommandLine("rebase");
    // Git 2.21 and later get --rebase-merges; older executables get --preserve-merges.
    if (preserveMerges) {
      if (GitExecutable.isVersionAtLeast(getKey(), "2.21")) {
        cmd.add("--rebase-merges");
      } else {
        cmd.add("--preserve-merges");
      }
    }
    if (forkPoint) {
      cmd.add("--fork-point");
    }

    String newBaseName = CommitRef3.nameOf(newBase);

    // Without an upstream, newBase is the only base argument; with one, the command becomes rebase
    // --onto newBase upstream, with ref appended when given.
    if (upstream == null) {
      cmd.add(newBaseName);
    } else {
      cmd.add("--onto");
      cmd.add(newBaseName);
      cmd.add(upstream.toHexString());
    }

    if (ref != null) {
      cmd.add(CommitRef3.nameOf(ref));
    }

    EolCheckout checkoutFixer = EolCheckout.createCheckoutFixerWithAttributes(this.isCached(), repository.openRepository(), this.getCommandRunner(), repository.getRefs());
    GitMessageHandler gitMessageHandler = new GitMessageHandler(
          new RebaseTodoFilter(output, SubProgress.createRangeStarted(progressSink, 0, 9, 10)),
          null);
    createRunner(cmd).execute(gitMessageHandler, allowAnyExitCode ? new int[]{} : new int[]{1, 128});
    checkoutFixer.fixLineEndings(output, SubProgress.createRangeStarted(progressSink, 9, 10, 10));
  }

  public void commit(@NotNull String message, @NotNull OutputListener output)
        throws GitException {
    CommandLine cmd = new CommandLine("commit");
    // The message goes in through a file rather than an argument, and the finally block deletes
    // that file whether or not the commit succeeds.
    Path messageFile = CommitCommand.writeMessageFile(message, this.repository.getRefs());
    cmd.add("--file=" + CommitCommand.toGitPath(messageFile));
    try {
      this.run(cmd, output);
    } finally {
      CommitCommand.deleteMessageFile(messageFile);
    }
  }

  public void continueRebase(@NotNull OutputListener output, boolean allowAllCommit) throws GitException {
    CommandLine cmd = new CommandLine("rebase");
    cmd.add("--continue");
    Repository6 repository6 = this.repository.openRepository();
    EolCheckout eolCheckout = EolCheckout.createCheckoutFixerWithAttributes(this.repository.getRepository(), repository6, this.getCommandRunner(), this.repository.getRefs());

    // In edit-all mode, keep continuing as long as the rebase is still in progress and the index allows it
    HeadReader headReader;
    // Runs --continue at least once and reloads the rebase state after each run. The loop stops
    // when no rebase is left, because load then returns null, or when allowAllCommit is set or the
    // index has incomplete entries.
    for (boolean again = true; again; again = headReader != null && headReader.isEditAll() && !allowAllCommit && !RepoIndex.create(repository6.getHandle(), Defaults.NO_OP).hasIncompleteEntries()) {
      this.run(cmd, output);
      headReader = HeadReader.load(repository6.getHandle());
    }
    eolCheckout.fixLineEndings(output, ProgressSink.NONE);
  }

  public void skipRebase(@NotNull OutputListener output) throws GitException {
    // The fixer is created before --skip runs, in the same order that rebase and continueRebase
    // use.
    EolCheckout eolCheckout = EolCheckout.createCheckoutFixerWithAttributes(this.repository.getRepository(), this.repository.openRepository(), this.getCommandRunner(), this.repository.getRefs());
    this.run(CommandLine.create("rebase", new String[]{"--skip"}), output);
    eolCheckout.fixLineEndings(output, ProgressSink.NONE);
  }

  public void abortRebase(@NotNull OutputListener output) throws GitException {
    this.run(CommandLine.create("rebase", new String[]{"--abort"}), output);
  }

  public void interactiveRebase(@Nullable NamedRef2 base,
                                @Nullable Boolean autoSquash,
                                boolean noUpdateRefs,
                                Consumer consumer, @NotNull OutputListener outputListener,
                                ProgressSink progressSink)
        throws GitException {
    CommandLine cmd = new CommandLine("rebase");
    // A null autoSquash adds neither flag, so git's own configuration decides.
    if (autoSquash != null) {
      if (autoSquash) {
        cmd.add("--autosquash");
      } else {
        cmd.add("--no-autosquash");
      }
    }
    cmd.add("--interactive");
    if (noUpdateRefs) {
      cmd.add("--no-update-refs");
    }
    cmd.add("--keep-empty");
    // Without a base, the whole history is rebased from the root commit.
    if (base != null) {
      cmd.add(base.getName());
    } else {
      cmd.add("--root");
    }
    EolCheckout eolCheckout = EolCheckout.createCheckoutFixerWithAttributes(this.isCached(), this.repository.openRepository(), this.getCommandRunner(), this.repository.getRefs());
    GitMessageHandler gitMessageHandler = new GitMessageHandler(new RebaseTodoFilter(outputListener, SubProgress.createRangeStarted(progressSink, 0, 9, 10)), null);
    createRunner(cmd).setProgressListener(consumer).execute(gitMessageHandler);
    eolCheckout.fixLineEndings(outputListener, SubProgress.createRangeStarted(progressSink, 9, 10, 10));
  }
}
