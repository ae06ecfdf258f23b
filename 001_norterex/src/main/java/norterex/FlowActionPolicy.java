/*
 * Guards and runs feature integration. Both checks require a repository, a Git Flow config and a
 * selected ref that the config treats as a feature. Enablement also requires that ref to be a
 * branch, so a feature ref that is not a branch leaves the action available but disabled. runFor
 * passes the repository, the ref state, the tracked branch and the ref name to the
 * IntegrateBranchRunner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Integrates the selected Git Flow branch through an {@link IntegrateBranchRunner}.
 */
public final class FlowActionPolicy extends RepositoryActionBase {
    @NotNull
    private final IntegrateBranchRunner flowHelper;

    public FlowActionPolicy(@NotNull IntegrateBranchRunner flowHelper,
                            @NotNull ActionContext2 context, @NotNull ActionOptions options) {
        super(context, options);
        this.flowHelper = flowHelper;
    }

    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        RepositoryInfo model = context.getRepository();

        if (model == null) {
            return false;
        }

        GitFlowConfig config = model.getFlowConfig();

        if (config == null) {
            return false;
        }

        // When no ref is selected, the action is disabled here.
        BranchNode node = context.getBranchNode().firstRef();

        if (node == null) {
            return false;
        }

        CommitRef3 state = node.getState();
        return state.isBranch() && config.isFeature(state);
    }

    /**
     * The action is available if the selected node is a feature according to
     * the Git Flow configuration.
     *
     * @return boolean true if the action may be performed, otherwise false
     */
    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
        RepositoryInfo model = context.getRepository();

        if (model == null) {
            return false;
        }

        GitFlowConfig config = model.getFlowConfig();

        if (config == null) {
            return false;
        }

        BranchNode node = context.getBranchNode().firstRef();

        if (node == null) {
            return false;
        }
        CommitRef3 state = node.getState();
        return config.isFeature(state);
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext context) {
        // runFor assumes the checks above held. It does not itself test for a missing repository
        // or ref before using them.
        RepositoryInfo model = Assertions.requireNotNull(context.getRepository());
        BranchNode selection = context.getBranchNode().requireRef();
        CommitRef3 trackedBranch = selection.getTrackedBranch();
        flowHelper.runIntegration(
                model, selection.getState(), trackedBranch, selection.getName());
    }
}
