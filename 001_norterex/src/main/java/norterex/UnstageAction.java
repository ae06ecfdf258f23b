/*
 * Unstages the working-tree files that UnstageStates.defaultFilter picks from the commit file set,
 * as one UnstageTask labelled Unstage.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class UnstageAction extends EditAction {
    public UnstageAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean isStageable(@NotNull FileSet files) {
        // Unlike the staging actions, this is enabled only when no filter is active, on top of
        // EditAction's wt and non-empty checks.
        return !files.isFilterActive();
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        final FileSet commitOptions = event.getCommitOptions();
        final Collection<TaskContext> paths = getAllFiles(commitOptions);
        context.getWorkspace().registerCommand(new UnstageTask(paths), new OperationName("Unstage"));
    }

    @NotNull
    private static Collection<TaskContext> getAllFiles(@NotNull FileSet commitOptions) {
        // The first predicate accepts every entry, so only defaultFilter narrows the result.
        return commitOptions.filter((IndexStatus e, WorkTreeFileStatus s, WorkingTreeStatus f) -> true, UnstageStates.defaultFilter);
    }
}
