/*
 * A background task that integrates base-branch commits into a feature branch through
 * finishMergeFlow. It uses the fetch and rebase choices the dialog stored in hasChildShells.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FlowIntegrateOperation extends AbstractEnvironmentTask {
    final FlowIntegrateDialog dialog;
    final CommitRef3 branch;
    final ShellScope context;
    final GlobalStashSettingsProvider options;

    FlowIntegrateOperation(FlowIntegrateDialog dialog, RepoPaths paths, GitFlowConfig flow, CommitRef3 branch, ShellScope context,
            GlobalStashSettingsProvider options) {
        super(paths, flow);
        this.dialog = dialog;
        this.branch = branch;
        this.context = context;
        this.options = options;
    }

    @Override
    protected boolean handleEnvironment(@NotNull GitFlowFacade flowOps, @NotNull OutputListener outputListener, @NotNull RepositoryChangeListener changeListener) throws GitException {
        final GitFlowFacade ops = flowOps;
        // New handlers for a diverged branch and a diverged base branch are titled with the
        // dialog's title. They share the shell scope that the call itself also receives.
        ops.createOperations().finishMergeFlow(branch, dialog.fetchSelected, dialog.rebaseSelected,
            new BranchDivergedHandler(dialog.getTitle(), context),
            new FlowBaseDivergedHandler (dialog.getTitle(), context),
            options, changeListener, outputListener, context);
        return true;
    }
}
