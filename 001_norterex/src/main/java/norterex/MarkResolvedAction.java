package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Both enabling and execution go to ConflictResolver2, working on the current file selection.
 */
public final class MarkResolvedAction extends AbstractCommitAction {
    public MarkResolvedAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        return ConflictResolver2.canAssumeUnchanged(event.getCommitOptions());
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        ConflictResolver2.addAssumeUnchangedTask(event.getCommitOptions(), context.getWorkspace());
    }
}
