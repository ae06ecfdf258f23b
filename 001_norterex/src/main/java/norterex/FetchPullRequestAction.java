/*
 * Applies to any pull request found in the file selection and queues a FetchPullRequestTask for
 * the current repository on the workspace, so perform itself only registers the command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FetchPullRequestAction extends PullRequestActionBase {

    public FetchPullRequestAction(RevisionViewModel commandHistory) {
        super(commandHistory, false);
    }

    @Override
    protected boolean isApplicable(@NotNull PullRequestItem pullRequest) {
        return true;
    }

    @Override
    protected void perform(@NotNull PullRequestItem pullRequest, RepoContext repoContext, @NotNull ActionContext actionContext) {
        RepositoryInfo repository = repoContext.getRepository();
        FetchPullRequestTask task = new FetchPullRequestTask(repository, pullRequest);
        actionContext.getWorkspace().registerCommand(task, new OperationName("Fetch Pull Request"));
    }

}
