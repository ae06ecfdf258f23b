/*
 * An action that starts a release branch forked from develop. It is eligible wherever the
 * selection can start a release. It gathers the existing release names and a suggested next name,
 * then builds the name dialog that performs the start.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FlowStartReleaseAction extends BranchFlowAction {
    public FlowStartReleaseAction(@NotNull ActionContext2 actionContext, @NotNull ActionOptions actionOptions, boolean alwaysEnabled) {
        super(actionContext, actionOptions, false, alwaysEnabled);
    }

    @Override
    protected boolean isEligible(BranchesViewSelection ref) {
        return ref.canStartRelease();
    }

    @Override
    protected Pair computeNames(@NotNull Repository4 repository, @NotNull GitFlowConfig fC) {
        // The existing names and the suggested name are returned together in one Pair.
        final var filter = FlowOperations.collectReleaseNames(true, true, repository, fC);
        final String nextName = FlowOperations.nextReleaseName(repository, fC);
        return new Pair(filter, nextName);
    }

    @Override
    protected BranchNameDialog createFlowDialog(Set set, ObjectHolder destRef,
                                                String typeName, List list, GitFlowConfig fC,
                                                GitConfig gitConfig, boolean remoteExists,
                                                WindowPlacementProvider placement, ShellScope scope) {
        // Configures the dialog for releases: the release prefix, the develop ref as base, the
        // fetch preference key release.start.fetch, and no custom image.
        return new FlowStartReleaseOperation(this,
                fC.getReleasePrefix(), set, destRef,
                fC.getDevelopRef(),
                list, typeName, "Release", "release", "sgFlowReleaseStart",
                "Enter the name of the new release branch. This operation will fork a new branch from " +
                        "the '" + fC.getDevelopBranch() + "' branch.", options.getPreferences(),
                "release.start.fetch", remoteExists, null, placement, scope);
    }

    @Override
    protected String refreshView() {
        return "Start Release";
    }
}
