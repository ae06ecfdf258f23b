/*
 * Decides what a single selected file entry does when the user activates it, trying each case in a
 * fixed order. A conflicted entry opens conflict resolution; otherwise, with double-click staging
 * enabled, it is staged or unstaged; then it is compared if canDiscard holds, and finally opened
 * if it is viewable. The return value tells whether a single entry was there to handle.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class FileActionHandler {
    private final RepositoryActionContext selectionSource;
    private final PathConflictResolver conflictSolverFactory;
    private final ContentMerger stagingProvider;
    private final ActionContext3 actionContext;
    private final ShowChangesAction4 fileActions;
    private final GitSettings stagingSupport;

    public FileActionHandler(
      RepositoryActionContext selectionSource,
      PathConflictResolver conflictSolverFactory,
      ContentMerger stagingProvider,
      ShowChangesAction4 fileActions,
      ActionContext3 actionContext,
      @Nullable GitSettings stagingSupport
    ) {
        this.selectionSource = selectionSource;
        this.conflictSolverFactory = conflictSolverFactory;
        this.stagingProvider = stagingProvider;
        this.actionContext = actionContext;
        this.fileActions = fileActions;
        this.stagingSupport = stagingSupport;
    }

    public boolean handleSelection() {
        final EntryCollection entries = selectionSource.getSelectedEntries();
        // A null single entry means there is nothing to act on, and false is returned.
        DetailedEntry entry = entries.single();
        if (entry == null)
            return false;

        final TreeProvider target = entry.getTarget();
        if (isConflicted(entry)) {
            // With a status the conflict resolve action runs on all selected entries; without one
            // the conflict solver runs as a background command.
            if (entry.getStatus() != null)
                ConflictResolveAction2.resolve(entries.getEntries(), actionContext, conflictSolverFactory);
            else {
                actionContext.getCommandContext().run((host, progress, flag, scope) -> {
                    final TreeProvider target2 = entry.getTarget();
                    // The client is opened for the entry's repository and closed by
                    // try-with-resources; an IOException is rethrown as a GitException naming the
                    // entry's ref.
                    try (RepositoryClient client = host.createClientEnvironment(entry.getRepository())) {
                        return ConflictSolver.solve(target, client, conflictSolverFactory, actionContext.getCommandContext(), scope);
                    } catch (IOException ex) {
                        throw new GitException("Could not open Conflict Solver for '" + target2.getRefNameText() + "'.", ex);
                    }
                });
            }
            return true;
        }

        // stagingSupport may be null, which skips staging entirely. canStage is tested first, so
        // an entry with work-tree changes is staged even when its index is also changed.
        if (stagingSupport != null && stagingSupport.isDoubleClickStage()) {
            if (canStage(entry)) {
                actionContext.getCommandContext().run(
                  new StageFiles(List.of(target), actionContext.getShellScope()),
                  new OperationName("Stage")
                );
                return true;
            } else if (canUnstage(entry)) {
                actionContext.getCommandContext().run(
                  new UnstageTask(List.of(target)),
                  new OperationName("Unstage")
                );
                return true;
            }
        }

        if (canDiscard(entry)) {
            fileActions.compareSelection(Collections.singleton(entry));
            return true;
        }

        if (canView(entry)) {
            OpenSelectedFilesAction.runOnCommits(Collections.singletonList(target), stagingProvider, actionContext);
            return true;
        }

        // Reached when no case applied; true is still returned because a single entry existed.
        return true;
    }

    private boolean isConflicted(DetailedEntry entry) {
        return entry.getKeyRef() == IndexStatus.CONFLICTED;
    }

    private boolean canStage(DetailedEntry entry) {
        return !WorkTreeFileStatus.isUnchangedState(entry.getNameRef());
    }

    private boolean canUnstage(DetailedEntry entry) {
        return IndexStatus.isChanged(entry.getKeyRef());
    }

    /**
     * Trace: an untracked file, an added file with an unchanged work tree, or an entry unchanged
     * in both work tree and index falls through to the revision check; any other entry returns
     * true at once.
     */
    private boolean canDiscard(DetailedEntry entry) {
        final WorkTreeFileStatus worktree = entry.getNameRef();
        if (worktree != WorkTreeFileStatus.UNTRACKED) {
            final IndexStatus submodule = entry.getKeyRef();
            if (!(submodule == IndexStatus.ADDED && WorkTreeFileStatus.isUnchangedState(worktree)))
                if (!(WorkTreeFileStatus.isUnchangedState(worktree) && !IndexStatus.isChanged(submodule)))
                    return true;
        }
        return (this.fileActions.getRevision(entry) != null);
    }

    private boolean canView(DetailedEntry entry) {
        // A file missing from the work tree or removed from the index has nothing to open.
        return (entry.getNameRef() != WorkTreeFileStatus.MISSING && entry.getKeyRef() != IndexStatus.REMOVED);
    }

}
