package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Closes any pull request; isApplicable accepts every entry.
 */
public class PullRequestCloseAction extends PullRequestActionBase {

    @NotNull
    final CommitDataProvider connector;

    public PullRequestCloseAction(CommandHistory commandHistory, @NotNull CommitDataProvider connector, boolean useLocalBranch) {
        super(commandHistory, useLocalBranch);
        this.connector = connector;
    }

    @Override
    protected boolean isApplicable(@NotNull RefLogEntry pullRequest) {
        return true;
    }

    @Override
    protected void perform(@NotNull RefLogEntry pullRequest, RepoContext repoContext, @NotNull ActionContext actionContext) {
        Repository4 repository = repoContext.getRepository();
        // The repository is passed both as the tree data and as the repository to connect to.
        actionContext.getWorkspace().execute(
                new ClosePullRequestTask(this, repository, repository, pullRequest),
                new StatusMessage("Close Pull Request")
        );
    }

}
