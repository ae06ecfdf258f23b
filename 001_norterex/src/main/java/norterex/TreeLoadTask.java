/*
 * Background job that loads file changes for a target commit and an optional source commit, then
 * returns a UI task that applies them. The repository is opened under a lock from the git
 * executable and released in a finally block. The returned task checks that the controller still
 * exists and that the owner's selection still matches before updating the controller and view.
 * Cancellation is logged and yields null; a Git error yields a task that shows it.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TreeLoadTask implements BackgroundLoadTask {

  private final FileLocation target;
  private final CommitHolder source;
  @Nullable
  private final CommitNode sourceItem;
  @Nullable
  private final CommitNode targetItem;

  private final RepositoryTreeFactory repositoryOpener;
  private final RepositoryInfo selection;
  @NotNull
  private final GitExecutableProvider git;

  final CommitFilesUpdater owner;

  TreeLoadTask(
    CommitFilesUpdater owner,
    @NotNull FileLocation target,
    CommitHolder source,
    @NotNull RepositoryInfo selection,
    CommitNode sourceItem,
    CommitNode targetItem,
    RepositoryTreeFactory repositoryOpener,
    @NotNull GitExecutableProvider git
  ) {
    this.owner = owner;
    this.target = target;
    this.source = source;
    this.sourceItem = sourceItem;
    this.targetItem = targetItem;
    this.repositoryOpener = repositoryOpener;
    this.git = git;
    this.selection = selection;
  }

  @Override
  public String getName() {
    return "Git-Log-Load-Tree";
  }

  @Nullable
  @Override
  public EdtTask load(@NotNull Flag flag) throws CancelledException4 {
    try {
      // A load cancelled before starting skips opening the repository.
      CancelledException4.throwIfRaised(flag);

      CommitFilesUpdater.LOG.debug(
        "Starting log file table update for " + selection + " (target=" + target + ";source=" +
        source + ")");

      Repository6 repository = repositoryOpener.open(
        selection.getRootPath(),
        git.getGitExecutable().newLockFor(selection.getRootPath())
                                                    );
      try {
        FileChangesLoader result = FileChangesLoader.load(
          target, source,
          false, selection,
          repository, flag
                                                         );
        // A null load result yields no UI task.
        if (result == null) {
          return null;
        }

        // Entries are read now, before the repository is released in the finally block.
        List files = result.getEntries();
        return ctx -> {
          if (owner.controller.getControl().isDisposed()) {
            return;
          }

          // A newer selection may have been applied while loading; mismatched results are dropped
          // so they cannot replace it.
          if (Objects.equals(owner.selectedCommit, target)
              && Objects.equals(owner.compareCommit, source)) {
            boolean truncated = result.isRenamesDetected();
            // targetItem is set only when the second commit was found in the graph. Both nodes
            // present means a two-commit comparison, only sourceItem means a single commit, and
            // neither leaves just the count.
            if (targetItem != null && sourceItem != null) {
              owner.controller.applyCommitPair(
                sourceItem, targetItem,
                truncated, result.getPendingRenames(),
                selection
                                                  );
            } else if (sourceItem != null) {
              owner.controller.applyCommit(sourceItem, selection);
            } else {
              owner.controller.setItemCount(owner.itemCount);
            }

            owner.filesView.setCommits(target, source, files, truncated);
          }
        };
      } finally {
        repository.release();
      }
    } catch (Cancellation ex) {
      CommitFilesUpdater.LOG.warn("Operation cancelled.");
      CommitFilesUpdater.LOG.debug(ex.getMessage(), ex);
    } catch (GitException ex) {
      CommitFilesUpdater.LOG.error(ex.getMessage(), ex);

      // Showing the error is deferred into the returned UI task.
      return ctx -> CommandErrors.showErrorLater(ex, false, ctx);
    }
    return null;
  }
}
