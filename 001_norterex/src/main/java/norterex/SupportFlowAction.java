/*
 * Git Flow action for starting support branches. Passing false for allowUnconfigured means it is
 * enabled only with a complete flow config. Availability follows selection.canStartSupport unless
 * alwaysAvailable is set. Both runFor and startWithHandler go through runWith, which gathers names
 * and branches and then calls the supplied factory. They differ in the dialog they build:
 * SupportStartDialog starts from a chosen base, while SupportStartHandlerDialog starts from a
 * given digest.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SupportFlowAction extends BranchFlowAction {
    public SupportFlowAction(@NotNull ActionContext2 context, @NotNull ActionOptions options, boolean alwaysAvailable) {
        super(context, options, false, alwaysAvailable);
    }

    @Override
    protected boolean isEligible(BranchesViewSelection selection) {
        return selection.canStartSupport();
    }

    @Override
    protected Pair computeNames(@NotNull Repository4 store, @NotNull GitFlowConfig config) {
        // The support names go first and the suggested name second, because FlowDialogTask reads
        // the pair in that order.
        Set names = FlowOperations.collectSupportNames(store, config);
        String nextSupportName = FlowOperations.nextSupportName(store, config);
        return new Pair(names, nextSupportName);
    }

    @Override
    protected BranchNameDialog createFlowDialog(final Set existingNames, final ObjectHolder nameSource, final String title,
                                                final List branches, final GitFlowConfig gitFlowConfig,
                                                final GitConfig gitConfig, final boolean isEnabled, final WindowPlacementProvider windowPlacementProvider,
                                                final ShellScope shellScope) {
        // The parameter named title fills the fallback-name slot, and the master ref becomes the
        // start branch. isEnabled becomes fetchByDefault, and support.start.fetch is the
        // preference key for the fetch choice.
        SupportStartDialog dialog = new SupportStartDialog(this, gitFlowConfig.getSupportPrefix(),
                existingNames, nameSource, gitFlowConfig.getMasterRef(), branches, title, "Support", "support",
                "sgFlowSupportStart", "Enter the name of the new support branch. This operation will fork a new branch from the '" +
                gitFlowConfig.getMasterBranch() + "' branch.",
                    this.repositorySettings.getFetchPreference(),
                    "support.start.fetch", isEnabled, null, windowPlacementProvider, shellScope);
        return dialog;
    }

    @Override
    protected String refreshView() {
        // FlowDialogOpener uses this text as the name of the operation that runs the flow.
        return "Start Support Branch";
    }

    /**
     * Starts a support branch from the given digest instead of the chosen
     * base branch.
     *
     * @param digest the starting point of the new branch
     * @param context the repository context the action was invoked on
     */
    public void startWithHandler(@NotNull Sha1Digest digest, @NotNull RepositoryActionContext context) {
        this.runWith(context, (model, existingNames, nameSource, title, branches,
                               gitFlowConfig, gitConfig, isEnabled, windowPlacementProvider, shellScope) -> {
            // The empty branch list leaves the master ref as the only candidate. As a result no
            // base chooser appears, and the fetch label quotes that branch's name.
            return new SupportStartHandlerDialog(this, gitFlowConfig.getSupportPrefix(),
                    existingNames, nameSource, gitFlowConfig.getMasterRef(),
                    Collections.emptyList(), title, "Support", "support",
                    "sgFlowSupportStart", "Enter the name of the new support branch. This operation will fork a new branch from the '" +
                    gitFlowConfig.getMasterBranch() + "' branch.",
                        this.repositorySettings.getFetchPreference(),
                        "support.start.fetch", isEnabled, null, windowPlacementProvider, shellScope, digest);
        });
    }
}
