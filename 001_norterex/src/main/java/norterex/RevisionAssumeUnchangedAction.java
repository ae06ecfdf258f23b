/*
 * Ties the revision view's commit file set to AssumeUnchangedAction. The set is read from the
 * event again in each method rather than kept, and execute adds only the workspace from the action
 * context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Both enabling and execution go to AssumeUnchangedAction, working on the current file selection.
 */
public final class RevisionAssumeUnchangedAction extends AbstractCommitAction {
    public RevisionAssumeUnchangedAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        return AssumeUnchangedAction.canAssumeUnchanged(event.getCommitOptions());
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        AssumeUnchangedAction.addAssumeUnchangedTask(event.getCommitOptions(), context.getWorkspace());
    }
}
