/*
 * Ties the revision view's current commit file set to SkipWorktreeAction. isSkipWorktreeCandidate
 * alone decides enabling, and skipWorktree does the work with the workspace.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionSkipWorktreeAction extends AbstractCommitAction {


    public RevisionSkipWorktreeAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        final FileSet options = event.getCommitOptions();

        // Enabling and execution both go to SkipWorktreeAction.
        return SkipWorktreeAction.isSkipWorktreeCandidate(options);
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        // The set is read from the event again here rather than reused from canRun.
        final FileSet options = event.getCommitOptions();
        SkipWorktreeAction.skipWorktree(options, context.getWorkspace());
    }
}
