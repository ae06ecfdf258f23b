/*
 * A background task that finishes a release using the options FlowFinishReleaseDialog captured.
 * The git work is delegated to finishStrategyFlow, together with the diverged-branch handler and
 * the tag-overwrite policy this task was built with. Around that call it swaps the entered message
 * into the holder shared with the action, then swaps null back in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FlowFinishOperation extends AbstractEnvironmentTask {
    final FlowFinishReleaseDialog dialog;
    final CommitRef3 branch;
    final BranchDivergedHandler divergedHandler;
    final TagOverwritePolicy tagPolicy;

    FlowFinishOperation(FlowFinishReleaseDialog d, RepoPaths rps, GitFlowConfig config, CommitRef3 branch,
            BranchDivergedHandler dH, TagOverwritePolicy tP) {
        super(rps, config);
        this.dialog = d;
        this.branch = branch;
        this.divergedHandler = dH;
        this.tagPolicy = tP;
    }

    @Override
    protected boolean handleEnvironment(@NotNull GitFlowFacade flowOps, @NotNull OutputListener outputListener, @NotNull RepositoryChangeListener changeListener) throws GitException {
        final GitFlowFacade ops = flowOps;
        // If finishStrategyFlow throws, the reset below is skipped and the holder keeps this
        // message. The next dialog's buildTagMessage then offers that message again instead of the
        // template.
        dialog.messageHolder.swapValue(dialog.releaseBranch);
        ops.createOperations().finishStrategyFlow(
                branch,
                dialog.fetchSelected,
                dialog.tagSelected,
                dialog.tagRef,
                dialog.deleteBranchSelected,
                dialog.pushSelected,
                dialog.releaseBranch,
                dialog.mergeMode,
                divergedHandler,
                tagPolicy,
                changeListener, outputListener
            );
        dialog.messageHolder.swapValue(null);
        return true;
    }
}
