/*
 * Offers closing for any pull request found through the source that useLocalBranch selects. It
 * registers a ClosePullRequestTask, which reads this action's connector when it runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PullRequestCloseAction extends PullRequestActionBase {

    @NotNull
    final ProviderConnector connector;

    public PullRequestCloseAction(RevisionViewModel commandHistory, @NotNull ProviderConnector connector, boolean useLocalBranch) {
        super(commandHistory, useLocalBranch);
        this.connector = connector;
    }

    @Override
    protected boolean isApplicable(@NotNull PullRequestItem pullRequest) {
        return true;
    }

    @Override
    protected void perform(@NotNull PullRequestItem pullRequest, RepoContext repoContext, @NotNull ActionContext actionContext) {
        RepositoryInfo repository = repoContext.getRepository();
        // The repository is passed twice, once as the operation's RepoPaths and once as the
        // RepositoryInfo the task connects with.
        actionContext.getWorkspace().registerCommand(
                new ClosePullRequestTask(this, repository, repository, pullRequest),
                new OperationName("Close Pull Request")
        );
    }

}
