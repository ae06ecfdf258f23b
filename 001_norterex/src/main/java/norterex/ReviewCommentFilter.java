/*
 * Repository-item action for branch nodes whose scoped repository the licensed provider reports as
 * reviewable; performing it starts pull request creation for that branch. isVisible also requires
 * the node's first ref to carry a label. isEnabled only needs a first ref to exist, so an item can
 * be enabled while not visible.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ReviewCommentFilter extends AbstractRepositoryItem {
    private final LicensedReviewProvider filter;
    private final ReviewProjectContext session;

    public ReviewCommentFilter(@NotNull LicensedReviewProvider filter, @NotNull BranchNode3 item, @NotNull ActionContext2 actionContext, @NotNull ActionOptions options, @NotNull ReviewProjectContext session) {
        super(item, actionContext, options);
        this.filter = filter;
        this.session = session;
        setState(ActionState.changing);
        initialize();
    }

    @Override
    protected boolean isVisible(@NotNull Object model) {
        // The model is cast to BranchNode3 without a check, so only such items may be passed in.
        final BranchNode3 item = (BranchNode3) model;
        ScopedRepo repo = item.getScopedRepo();
        if (repo != null && filter.isReviewable(repo)) {
            final BranchNode node = item.getBranchNode().firstRef();
            // Only a single labelled branch node is accepted; anything else is not offered.
            if (node != null && node.getLabel() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent model) {
        final BranchNode3 item = (BranchNode3) model;
        ScopedRepo repo = item.getScopedRepo();
        if (repo != null && filter.isReviewable(repo)) {
            final BranchNode node = item.getBranchNode().firstRef();
            // No label check here, unlike isVisible.
            return node != null;
        }
        return false;
    }

    @Override
    protected void perform(@NotNull Object model) {
        final BranchNode3 item = (BranchNode3) model;
        final ScopedRepo repo = item.getScopedRepo();

        // The pull request is created from the branch tracked by the node's first ref, together
        // with the inherited context and the review session.
        PullRequestCreateAction.createPullRequest(
                repo,
                BranchNode.findTrackedBranch(item.getBranchNode().requireRef(), repo),
                context,
                session);
    }
}
