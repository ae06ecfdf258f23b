/*
 * Template for pull-request actions: the final canRun, execute and isEnabledFor hooks all locate
 * the pull request through findPullRequest and leave the specifics to the subclass's isApplicable
 * and perform. The useLocalBranch flag, fixed at construction, chooses where that pull request
 * comes from.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PullRequestActionBase extends AbstractCommitAction
{

    private final boolean useLocalBranch;

    protected abstract boolean isApplicable(@NotNull PullRequestItem pullRequest);

    protected abstract void perform(@NotNull PullRequestItem pullRequest, RepoContext context, @NotNull ActionContext actionContext);

    protected PullRequestActionBase(RevisionViewModel commandHistory, boolean useLocalBranch) {
        super(commandHistory);
        this.useLocalBranch = useLocalBranch;
    }

    @Override
    protected final boolean canRun(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        PullRequestItem pullRequest = findPullRequest(context);
        return pullRequest != null && isApplicable(pullRequest);
    }

    @Override
    protected final void execute(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        PullRequestItem pullRequest = findPullRequest(context);
        // Relies on canRun having found a pull request for the same context; a null here fails
        // requireNotNull instead of reaching perform.
        perform(Assertions.requireNotNull(pullRequest), context, actionContext);
    }

    @Override
    protected final boolean isEnabledFor(@NotNull RepoContext repoContext, @Nullable ActionContext actions) {
        // Checks only that a pull request is present, not isApplicable, so an action can be
        // enabled while canRun still returns false.
        return findPullRequest(repoContext) != null;
    }

    @Nullable
    private PullRequestItem findPullRequest(@NotNull RepoContext context) {
        if (useLocalBranch) {
            // With useLocalBranch set, the tree options supply the item directly, with no
            // selection check.
            return context.getTreeOptions().getPullRequestItem();
        }
        RefSelection2 selection = context.getFileOptions();
        PullRequestItem pullRequest = selection.getSingleStash();
        // No pull requests on !isOnlyTags().
        return pullRequest != null && selection.isOnlyTags() ? pullRequest : null;
    }

}
