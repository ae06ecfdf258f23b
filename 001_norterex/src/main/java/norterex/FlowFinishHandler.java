/*
 * Finishes the selected feature branch through a FeatureFinisher. isApplicableTo limits the action
 * to refs that the config marks as features.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Context menu action that finishes the selected Git Flow feature branch.
 */
public final class FlowFinishHandler extends FlowBranchAction {
    private final FeatureFinisher executor;

    public FlowFinishHandler(@NotNull ActionContext2 context, @NotNull ActionOptions options,
                             @NotNull FeatureFinisher executor, boolean available) {
        super(false, true, available, context, options);
        this.executor = executor;
    }

    @Override
    protected boolean isApplicableTo(@NotNull CommitRef3 state, @NotNull GitFlowConfig config) {
        return config.isFeature(state);
    }

    @Override
    protected void performAction(@NotNull CommitRef3 state, @NotNull RepositoryActionContext context) {
        BranchesViewSelection selection = context.getBranchNode();
        RepositoryInfo model = context.getRepository();
        BranchNode node = selection.requireRef();
        CommitRef3 nodeState = node.getState();
        // The selected node's state must equal the state handed in, so the finish acts on the ref
        // that was checked. The node's tracked branch and name are then passed on.
        Assertions.assertTrue(nodeState.equals(state));
        CommitRef3 trackedBranch = node.getTrackedBranch();
        executor.finishFeature(model, nodeState, trackedBranch, node.getName());
    }
}
