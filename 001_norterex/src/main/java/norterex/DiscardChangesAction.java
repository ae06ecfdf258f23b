/*
 * Discards the local changes of the selected files. Submodules found by SubmoduleReset take a
 * separate path: when any exist, only their reset confirmation runs. Otherwise execute gathers the
 * files to clean and notes whether untracked files are selected. It then opens a confirmation
 * dialog whose DiscardTask receives the same BooleanFlag for the backup state.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DiscardChangesAction extends FileSelectionAction {
    /**
     * Statuses for which discarding applies; used both to enable the action and to pick files in
     * execute.
     */
    private static final Set DISCARDABLE_STATUSES = Set.of(WorkTreeFileStatus.MISSING, WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.UNTRACKED);
    /**
     * Filled in the static block with the missing and modified working-tree states.
     */
    private static final Set CONFLICT_TYPES;

    public DiscardChangesAction(RevisionViewModel context) {
        super(context);
    }

    @Override
    protected boolean isStageable(@NotNull FileSet files) {
        if (!files.isNotEmpty()) {
            return false;
        } else {
            // Working-tree view needs a discardable file or a submodule with missing or modified
            // status, as execute discards them; the index view checks the discardable set.
            return files.isFilterActive() ? files.hasAnyWorkTreeStatus(DISCARDABLE_STATUSES) || files.hasAnyFlag(CONFLICT_TYPES) : files.hasAnyWorkTreeStatus(DISCARDABLE_STATUSES);
        }
    }

    @Override
    protected void execute(@NotNull RepoContext selection, @NotNull ActionContext view) {
        ActionOptions options = view.getUiContext();
        FileSet files = selection.getCommitOptions();
        Set modifiedSubmodules = SubmoduleReset.findSubmodulesToReset(files);
        // Submodules take priority: finding one or more means only their reset is confirmed, and
        // plain files in the same selection are left untouched on this run.
        if (modifiedSubmodules.size() >= 1) {
            SubmoduleReset.confirmReset(view.getExecutor(), options, modifiedSubmodules, view.getView());
        } else {
            // An entry is kept when its index-side status is discardable; the work-tree status is
            // checked against CONFLICT_TYPES only when the index status is null; an entry with
            // neither is skipped.
            Collection cleanableFiles = files.filter((entry, indexStatus, workTreeStatus) -> {
                if (indexStatus != null) {
                    return DISCARDABLE_STATUSES.contains(indexStatus);
                } else if (workTreeStatus != null) {
                    return CONFLICT_TYPES.contains(workTreeStatus);
                } else {
                    return false;
                }
            }, PairMatcher.ANY);
            // Tells the dialog whether any selected file is untracked.
            boolean removeUntracked = files.hasAnyWorkTreeStatus(Set.of(WorkTreeFileStatus.UNTRACKED));
            BooleanFlag backupCreated = new BooleanFlag();

            // The same backupCreated flag goes to the dialog and to the DiscardTask, so the task
            // can read what the dialog recorded.
            new PageFetchTask(this, "stdDiscard", "Discard", "Do you want to discard the local changes?", "You won't be able to restore them.", "Discard", true, view.getExecutor().getShellScope(), backupCreated, removeUntracked, options, view).open(new DiscardTask(this, backupCreated, view, cleanableFiles, options));
        }
    }

    static {
        CONFLICT_TYPES = Set.of(WorkingTreeStatus.MISSING, WorkingTreeStatus.MODIFIED);
    }
}
