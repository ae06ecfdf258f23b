/*
 * Stages the files that getUnstagedFiles picks from the commit file set, as one StageFiles command
 * labelled Stage. EditAction limits it to the wt section and a non-empty set. isStageable adds
 * that a filter is active and at least one file qualifies.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class StageAction extends EditAction {
    public StageAction(RevisionViewModel model) {
        super(model);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    protected boolean isStageable(@NotNull FileSet files) {
        if (files.isFilterActive()) {
            // The filtered collection is built here only for its size and built again in execute.
            return getUnstagedFiles(files).size() > 0;
        }

        return false;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        // No emptiness check here; this relies on isStageable having found at least one file.
        final Collection<TaskContext> paths = getUnstagedFiles(event.getCommitOptions());
        context.getWorkspace().registerCommand(new StageFiles(paths, context.getExecutor().getShellScope()), new OperationName("Stage"));
    }

    /**
     * Never null. The second lambda is true only for an entry with no index status and an
     * UNTRACKED work-tree status.
     */
    @NotNull
    private static Collection<TaskContext> getUnstagedFiles(FileSet commitOptions) {
        // Keeps entries whose status is in RepositoryStageAction.stageableStates or whose format is in
        // RepositoryStageAction.skippedTypes; the second predicate is handed to filter as given.
        return commitOptions.filter((IndexStatus e, WorkTreeFileStatus s, WorkingTreeStatus f) -> RepositoryStageAction.stageableStates.contains(s) || RepositoryStageAction.skippedTypes.contains(f),
                (IndexStatus e, WorkTreeFileStatus g) -> e == null && g == WorkTreeFileStatus.UNTRACKED);
    }
}
