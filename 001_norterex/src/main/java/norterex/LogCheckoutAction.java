/*
 * Log-window action that checks out the selected branch tip or ref and then reveals the resulting
 * commit. doAccept routes to isApplicableTo, isAvailable to canApply and execute to
 * applyFileState. The checkout receives a PostCheckoutHook that, when it runs, resolves the
 * checked-out commit and returns a task that reveals it through the reveal handler.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogCheckoutAction extends BaseFileAction {
    /**
     * Shared BranchAnchorProperty instance; its value is read anew each time the hook runs.
     */
    private static final BooleanProperty isApplicable = new BranchAnchorProperty();

    private final @NotNull CheckoutController stateManager;
    private final @NotNull DefaultRevealHandler taskRunner;

    public LogCheckoutAction(CheckoutController stateManager, DefaultRevealHandler taskRunner, @NotNull LogWindowSelection item_) {
        super(item_);

        this.stateManager = stateManager;
        this.taskRunner = taskRunner;

        refreshState();
    }

    protected boolean isApplicableTo(@NotNull LogWindowSelection item) {
        // Cases after the node check: a branch tip is always applicable. A ref without a branch
        // ref is applicable only when it is not flagged, and a ref together with a branch ref is
        // not applicable. With no ref, a branch ref alone suffices.
        if (!item.hasNode(true)) {
            return false;
        }

        final RefNodeInfo info = findBranchTip(item);
        if (info != null) {
            return true;
        }

        final BranchesViewSelection ref = this.resolveRef(item);
        final BranchNode head = ref.firstRef();
        final BranchNode currentBranch = ref.firstBranchRef();
        if (head != null) {
            return currentBranch == null && !head.isFlagged();
        }

        return currentBranch != null;
    }

    /**
     * Separate from the applicability test: a branch tip, or a node with a ref or a current branch,
     * may run even where the menu state differs.
     */
    protected boolean canApply(@NotNull LogWindowSelection item) {
        final RefNodeInfo info = findBranchTip(item);
        if (info != null) {
            return true;
        }

        final BranchesViewSelection ref = this.resolveRef(item);
        return ref.firstRef() != null || ref.firstBranchRef() != null;
    }

    protected void applyFileState(@NotNull LogWindowSelection item) {
        final RepositoryInfo repository = item.getRepository(true);

        // Captured when the action executes, before the checkout starts, and passed unchanged to
        // the later reveal.
        final RefNameSet refNameSet = this.taskRunner.getRevealTarget();
        final PostCheckoutHook hook = (refKey, repo) -> {
            final Sha1Digest commitId = repo.openRepository().requireCommit(refKey);
            // Read inside the hook, after the checkout, not when the action started. A CommitRef3
            // key anchors on itself when the flag is set and on HEAD when it is not; any other key
            // type gives no anchor node.
            final boolean forceSelectionOfBranchAnchor = isApplicable.getValueSynchronized();
            final CommitRef3 branch = refKey instanceof CommitRef3 && forceSelectionOfBranchAnchor ? (CommitRef3)refKey : (refKey instanceof CommitRef3 ? CommitRef3.HEAD : null);
            final Titled nodeKey = branch != null ? RefAnchor.of(branch) : null;
            return (taskEnvironment) -> {
                final Revelation target = new Revelation(commitId, nodeKey, RefSelectionMode.SET, true, forceSelectionOfBranchAnchor);
                this.taskRunner.onRevealedWithState(target, false, refNameSet);
            };
        };
        // A branch tip in the selection takes precedence; otherwise the resolved ref selection
        // goes through CheckoutCommand with a repository that may be null.
        final RefNodeInfo branchInfo = findBranchTip(item);
        if (branchInfo != null) {
            this.stateManager.checkoutBranchFromNode(branchInfo, repository, hook);
        } else {
            CheckoutCommand.checkoutSelected(this.resolveRef(item), item.getRepositoryOrNull(), this.stateManager, hook);
        }
    }

    private @Nullable RefNodeInfo findBranchTip(@NotNull LogWindowSelection item) {
        return item.findSingle(false, true);
    }

    private @NotNull BranchesViewSelection resolveRef(@NotNull LogWindowSelection item) {
        return item.getBranchNode(true);
    }

    @Override
    protected boolean doAccept(@NotNull CommandAwareComponent context) {
        return this.isApplicableTo((LogWindowSelection) context);
    }

    @Override
    protected boolean isAvailable(@NotNull Object item) {
        return this.canApply((LogWindowSelection) item);
    }

    @Override
    protected void execute(@NotNull Object item) {
        this.applyFileState((LogWindowSelection) item);
    }
}
