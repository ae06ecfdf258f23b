/*
 * Entry point for finishing a release from the branches view. It accepts only refs the flow config
 * reports as releases, resolves the repository and the selected branch node, and opens
 * FlowFinishReleaseDialog with a FinishReleaseRunnable that runs the finish. One ObjectHolder per
 * action instance is handed to every dialog the action opens, and it carries the message from one
 * attempt to the next.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowFinishReleaseAction extends FlowBranchAction {
    private final ObjectHolder tagMessage;

    public FlowFinishReleaseAction(@NotNull ActionContext2 actionContext, @NotNull ActionOptions actionOptions, boolean alwaysEnabled) {
        super(true, true, alwaysEnabled, actionContext, actionOptions);
        tagMessage = new ObjectHolder();
    }

    @Override
    protected boolean isApplicableTo(@NotNull CommitRef3 ref, @NotNull GitFlowConfig fC) {
        return fC.isRelease(ref);
    }

    @Override
    protected void performAction(@NotNull CommitRef3 ref, @NotNull RepositoryActionContext ev) {
        if(ev.getRepositoryOrNull() != null) {
            final RepositoryInfo repository = ev.getRepository();

            final BranchNode selectedNode = ev.getBranchNode().firstRef();
            // Without a selected branch node the action runs for HEAD, the ref it was invoked for.
            if (selectedNode == null) {
                startFinish(repository, ref, null);
                return;
            }
            final CommitRef3 branch = selectedNode.getState();
            // The selected node must stand for the same ref the action was invoked on; if it does
            // not, this assertion fails.
            Assertions.assertTrue(branch.equals(ref));

            // Passing the node name makes the dialog's title and description name the release
            // instead of saying "current release".
            startFinish(repository, branch, selectedNode.getName());
        } else {
            new NoRepositoryHandler (this, ev, options).run();
        }
    }

    private void startFinish(@NotNull RepositoryInfo repository, CommitRef3 branch, @Nullable String releaseName) {
        GitFlowConfig fC = repository.getFlowConfig();
        // Without a git-flow configuration no dialog opens and the call just returns.
        if (fC == null) {
            return;
        }

        final ShellScope scope = options.getScope();
        final CommitMessagePanel commitMessageField = CommitMessagePanel.create("Commit/Tag Message",
                repository, new LogMessageSelector(repository, options.getLogSource(), options), options, scope);
        // This value decides whether the dialog offers fetch and push.
        final boolean remoteAvailable = GitFlowConfig.hasBranchesIn(fC, repository.getGitRepo());
        final FlowFinishReleaseDialog finishReleaseDialog = new FlowFinishReleaseDialog(branch, tagMessage, remoteAvailable,
                fC, commitMessageField, releaseName, options.getPreferences(), options.getEditorPair().getFirst(), scope);
        finishReleaseDialog.show (new FinishReleaseRunnable(this, finishReleaseDialog, repository, fC, branch));
    }
}
