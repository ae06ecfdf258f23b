/*
 * Offers approval only for incoming pull requests: isApplicable filters by direction, and perform
 * opens a confirmation dialog. The dialog's handler is an ApprovePullRequestTask carrying this
 * action, the action context, the repository and the selected pull request. ApproveSubmitTask
 * later reads the connector field from that action when it connects to the provider.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ApprovePullRequestAction extends PullRequestActionBase  {

    @NotNull
    final ProviderConnector connector;

    public ApprovePullRequestAction(RevisionViewModel commandHistory, @NotNull ProviderConnector connector, boolean useLocalBranch) {
        super(commandHistory, useLocalBranch);
        this.connector = connector;
    }

    @Override
    protected boolean isApplicable(@NotNull PullRequestItem pullRequest) {
        // Outgoing or any other direction makes canRun in the base class return false, so the
        // dialog is never opened for them.
        return pullRequest.getDirection() == PullRequestDirection.incoming;
    }

    @Override
    protected void perform(@NotNull PullRequestItem pullRequest, @NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
        RepositoryInfo repository = repoContext.getRepository();
        new OptionDialog("stdPullRequestApprove", "Approve", "Do you want to approve the pull request?", "This will approve merging without any additional feedback. To quest changes or provide feedback, Open the pull request in GitHub.",
                "Approve", false, getErrorHandler())
                .show(
                        new ApprovePullRequestTask(this, actionContext, repository, pullRequest)
                );
    }

}
