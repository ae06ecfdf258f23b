/*
 * Cherry-picks a list of commits, optionally after checking out a branch, and then applies the
 * commit message template. Without the cherryPick.shaPrefix system property, all commits go
 * through one cherry-pick command followed by a submodule update. With it, pickEach picks them one
 * at a time, writes each commit's message with the prefix and hex id into the merge message, and
 * commits when requested. CherryPickFilesTask shares the static cherryPick to set the merge
 * message after a pick without commit.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CherryPickOperation extends SingleRepositoryOperation {
  /**
   * Null unless the cherryPick.shaPrefix system property is set. It is read once when the class
   * loads, and a non-null value selects pickEach.
   */
  private static final String shaPrefix = SystemProperties.getString("cherryPick.shaPrefix", SystemProperties.getString("cherryPick.shaPrefix", (String)null));

  /**
   * Passes cherryPick as true, so a merge message is always set: the prefixed annotation, the
   * standard cherry-picked line when refName is true, or otherwise the bare trimmed message.
   */
  public static void cherryPick(Sha1Digest state, Commit2 recipientContext, boolean refName, Repository6 message) throws GitException {
    appendCommitMessage(state, recipientContext, shaPrefix, refName, true, message);
  }

  private final List commitIds;
  private final boolean commit;
  private final boolean signOff;
  private final @NotNull FsPath updateMode;
  private final CommitRef3 branchToCheckout;
  private final ChangeChecker pickOptions;
  private final GlobalStashSettingsProvider checkoutListener;
  private final OperationHost workspace;
  private final ExecutorProvider progressListener;
  private final OptionStore conflictWarning;
  private final ShellScope parentWindow;
  private final ChangeCallback refresher;

  public CherryPickOperation(@NotNull RepoPaths repository,
                         @NotNull List commitIds,
                         boolean commit,
                         boolean signOff,
                         @NotNull FsPath pathFilter,
                         @Nullable CommitRef3 branchToCheckout,
                         @NotNull ChangeChecker pickOptions,
                         @Nullable GlobalStashSettingsProvider checkoutListener,
                         @NotNull OperationHost workspace,
                         @NotNull ExecutorProvider progressListener,
                         @NotNull ChangeCallback refresher,
                         @Nullable OptionStore conflictWarning,
                         @Nullable ShellScope parentWindow) {
    super(repository);

    // A branch to check out requires both the checkout listener and the parent window.
    Assertions.assertTrue(branchToCheckout == null || checkoutListener != null && parentWindow != null);

    this.commitIds = commitIds;
    this.commit = commit;
    this.signOff = signOff;
    this.updateMode = pathFilter;
    this.branchToCheckout = branchToCheckout;
    this.pickOptions = pickOptions;
    this.workspace = workspace;
    this.refresher = refresher;
    this.progressListener = progressListener;
    this.conflictWarning = conflictWarning;
    this.checkoutListener = checkoutListener;
    this.parentWindow = parentWindow;
  }

  @Nullable
  @Override
  protected EdtTask runOnRepository(@NotNull TaskContext side,
                                          @NotNull RepositoryClient environment,
                                          @NotNull CommandOutputSink context,
                                          @NotNull RepositoryChangeListener listener,
                                          @NotNull ProgressSink progress,
                                          @NotNull Flag monitor) throws GitException {
    LOG.info("Cherry-picking " + side + " (commitIds=" + commitIds + ";commit=" + commit + ";branchToCheckout=" + branchToCheckout + ")");

    if (branchToCheckout != null) {
      CheckoutOperation.performCheckout(branchToCheckout, false, null, false, null, side, environment, context, listener, "Check Out", checkoutListener, workspace, progressListener, pickOptions, ProgressSink.NONE, monitor, parentWindow);
    }

    final Repository6 message = environment.openRepository();

    // When commit is requested, a modified index or working tree stops the run before anything is
    // checked for picking.
    if (commit && StatusScanner.create(message).hasChanges()) {
      throw new GitException("Can't cherry-pick & commit if index or working tree are modified.");
    }

    if (shaPrefix != null) {
      return pickEach(side, environment, context, listener, progress, monitor, message);
    }

    final OutputListener output = context.getMonitor();

    final RepoPaths repository = side.getLocation();
    final SubmodulesUpdater updater = SubmodulesUpdater.create(repository, false, ClientEnvironmentCache.fromEnvironment(environment), workspace, progressListener);
    environment.createCherryPickCommand().cherryPick(commitIds, commit, true, signOff, updateMode, output);
    // Submodules are updated after the pick, using the updater created before it.
    SubmodulesUpdater.updateSubmodulesOf(updater, null, true, false, OnOffAlways.on, context.getMonitor(), listener, progress, monitor);

    CommitMessageTemplate.applyTo(message);

    refresher.onComplete(repository);

    return null;
  }

  @Nullable
  private EdtTask pickEach(@NotNull TaskContext side,
                                 @NotNull RepositoryClient environment,
                                 @NotNull CommandOutputSink context,
                                 @NotNull RepositoryChangeListener stateListener,
                                 @NotNull ProgressSink progressListener,
                                 @NotNull Flag monitor,
                                 Repository6 message) throws GitException {
    final RepoPaths repository = environment.getRepository();
    // Progress reports the count before incrementing it: with three commits it sends 0/3, 1/3 and
    // 2/3. There is one call per commit, even when that commit is skipped or its pick logs an
    // error.
    final int total = commitIds.size();
    int current = 0;
    final String prefix = shaPrefix;
    final boolean commitOnly = commit && prefix == null;
    try {
      final OutputListener output = context.getMonitor();
      final Iterator<?> iterator = new ProgressIterator(commitIds, progressListener);
      while (iterator.hasNext()) {
        try {
          final Sha1Digest commitId = (Sha1Digest)iterator.next();
          final Commit2 recipientContext = message.getCommit(commitId);


          final SubmodulesUpdater updater = SubmodulesUpdater.create(side.getLocation(), false, ClientEnvironmentCache.fromEnvironment(environment), workspace, this.progressListener);
          try {
            // A DetailedException from this pick is only logged; the loop still updates submodules
            // and checks for conflicts.
            environment.createCherryPickCommand().cherryPick(Collections.singletonList(commitId), commitOnly, true, commitOnly && signOff, updateMode, output);
            if (!commitOnly) {
              refresher.onComplete(repository);
              appendCommitMessage(commitId, recipientContext, prefix, signOff, false, message);
            }
            CommitMessageTemplate.applyTo(message);
          } catch (DetailedException e) {
            LOG.error(e.getMessage());
          }
          SubmodulesUpdater.updateSubmodulesOf(updater, null, true, false, OnOffAlways.on, context.getMonitor(), stateListener, progressListener, monitor);
          // Unresolved index entries stop the loop and the remaining commits are not picked; the
          // message says whether any were left. When conflictWarning is set, the returned task
          // shows the warning dialog, keyed for show-once handling by
          // cherryPick.showConflictWarning.
          if (Assertions.requireNotNull(message.getIndex()).hasIncompleteEntries()) {
            refresher.onComplete(repository);
            final String name = iterator.hasNext() ? "Not all selected commits could be cherry-picked because of conflicts." : "Cherry-picking failed because of conflicts.";

            context.writeOutput(name);
            if (conflictWarning != null) {
              return handler -> MessageDialog2.showOnce(MessageDialog.warningType, "sgCherryPickFailedBecauseOfConflicts", "Cherry Pick", name, "You may need to resolve the conflicts before proceeding.", conflictWarning, "cherryPick.showConflictWarning", handler);
            }
            return null;
          }

          if (!commitOnly) {
            // If the pick left no changes, an error is written and the next commit is tried
            // without committing.
            if (hasNothingToPick(environment)) {
              context.writeError("There was nothing to cherry-pick.");
              continue;
            }
            if (commit) {
              final String msg = message.getMergeMessage();
              final StringBuilder s = new StringBuilder();

              if (msg != null) {
                s.append(msg);
              }

              // The original commit's author is kept. The message is the merge message set above,
              // or <no message> when none was set.
              environment.createCommitCommand().commitChanges(msg == null && s.isEmpty() ? "<no message>" : s.toString(), false, false, false, false, false, recipientContext.getAuthor(), output, ProgressSink.NONE);
            }
          }
        } finally {
          progressListener.setProgress(current++, total);
        }
      }
      return null;
    } finally {
      // Runs on every exit, including the early conflict return.
      stateListener.notifyChanged(side, ChangeType.INFINITY, false);
    }
  }

  /**
   * True when the repository shows no changes in the index or working tree after the pick.
   */
  private boolean hasNothingToPick(RepositoryClient environment) throws GitException {
    return !StatusScanner.create(environment.openRepository()).hasChanges();
  }

  /**
   * Builds the merge message from the source commit's trimmed message. With a prefix, it appends
   * '(<prefix> <hex id>)' on its own line. Otherwise, when serialize is true, newlines are added
   * until the text ends in a blank line, followed by '(cherry picked from commit <id>)'. With
   * neither and cherryPick false, the merge message is left untouched; with cherryPick true, it
   * becomes the bare trimmed message.
   */
  private static void appendCommitMessage(Sha1Digest commitState,
                                          Commit2 recipientContext,
                                          @Nullable String shasPrefix,
                                          boolean serialize,
                                          boolean cherryPick,
                                          @NotNull Repository6 message)
      throws GitException {
    final StringBuilder sb = new StringBuilder();
    sb.append(recipientContext.getTrimmedMessage());

    if (shasPrefix != null) {
      sb.append("\n(");
      sb.append(shasPrefix);
      sb.append(" ");
      sb.append(commitState.toHexString());
      sb.append(")\n");
    } else if (serialize) {
      // "Fix bug" gains two newlines and becomes "Fix bug\n\n", an empty message becomes two
      // newlines, and text already ending in a blank line gets none.
      while (!sb.toString().endsWith("\n\n")) {
        sb.append("\n");
      }
      sb.append("(cherry picked from commit ");
      sb.append(commitState.toString());
      sb.append(")");
    } else if (!cherryPick) {
      return;
    }

    message.setMergeMessage(sb.toString());
  }

}
