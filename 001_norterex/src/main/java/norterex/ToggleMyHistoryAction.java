/*
 * Action for the refs and history views that toggles the single selected branch's entry in the
 * repository's favorite-branch set. findRef decides which branch qualifies, updateState retitles
 * the item, and execute queues an UpdateHiddenRefsTask with hide taken from context.isUnstaged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToggleMyHistoryAction extends RefTypeAction {
    private String label;

    public ToggleMyHistoryAction(RevisionViewModel modelHolder) {
        super(modelHolder, new ViewSection[]{ViewSection.refs, ViewSection.history});
    }

    @Override
    public void setText(@Nullable String value) {
        // Only the first non-null text is kept, as the default label that updateState restores;
        // later calls change the shown text but not that label.
        if (this.label == null && value != null) {
            this.label = value;
        }

        super.setText(value);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        return super.canRun(context, actionContext) && this.findRef(context) != null;
    }

    @Override
    protected boolean isEnabledFor(@NotNull RepoContext context, @Nullable ActionContext actionContext) {
        // In history mode the decision skips the superclass and needs only a single branch for
        // which isUnstaged is true, which matches findRef.
        if (context.getMode() == ViewSection.history) {
            PullRequestReviewBase ref = context.getFileOptions().getSingleBranch();
            return ref != null && context.isUnstaged(ref);
        } else {
            return super.isEnabledFor(context, actionContext);
        }
    }

    @Override
    protected void updateState(@Nullable RepoContext context, @Nullable ActionContext actionContext) {
        super.updateState(context, actionContext);
        if (context != null) {
            PullRequestReviewBase ref = this.findRef(context);
            // The text switches to the hide wording when the found ref is unstaged and otherwise
            // goes back to the remembered label, which is still null if setText never got a
            // non-null value.
            super.setText(ref != null && context.isUnstaged(ref) ? "Don't Show in My History" : this.label);
        }

    }

    @Override
    protected void execute(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        PullRequestReviewBase ref = Assertions.requireNotNull(this.findRef(context));
        RepositoryInfo repository = context.getRepository();
        // hide is true exactly when isUnstaged holds, so a ref showing the hide wording is removed
        // from the set.
        boolean hide = context.isUnstaged(ref);
        actionContext.getWorkspace().registerCommand(new UpdateHiddenRefsTask(this, repository, ref, hide), new OperationName(hide ? "Hide ref" : "Show ref in My History"));
    }

    @Nullable
    private PullRequestReviewBase findRef(@NotNull RepoContext context) {
        PullRequestReviewBase ref = context.getFileOptions().getSingleBranch();
        if (ref == null) {
            return null;
        } else if (context.getMode() == ViewSection.history) {
            // In history mode a ref qualifies only if isUnstaged; in the refs view it qualifies
            // unless isStaged.
            return !context.isUnstaged(ref) ? null : ref;
        } else {
            return context.isStaged(ref) ? null : ref;
        }
    }
}
