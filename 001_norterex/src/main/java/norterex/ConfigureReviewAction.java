/*
 * Context menu action for a branch node. It is enabled only when the node has a scoped repository.
 * When run, it hands the node's repository to a ReviewConfigurator built from the review context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConfigureReviewAction
extends ContextActionItem {
    private final ReviewConfigurator checker;

    public ConfigureReviewAction(@NotNull ReviewProjectContext reviewListener, @NotNull BranchNode3 view, @NotNull ActionContext2 context) {
        super(view);
        this.checker = new ReviewConfigurator(reviewListener, context);
        this.initialize();
    }

    protected boolean hasReview(@NotNull BranchNode3 node) {
        return node.getScopedRepo() != null;
    }

    protected void processItem(@NotNull BranchNode3 node) {
        this.checker.configure(node.getRepository());
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent item) {
        // The cast expects every item this action is asked about to be a BranchNode3; any other
        // type throws ClassCastException.
        return this.hasReview((BranchNode3)item);
    }

    @Override
    protected void perform(@NotNull Object item) {
        this.processItem((BranchNode3)item);
    }
}
