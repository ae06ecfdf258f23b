/*
 * Available for any pull request found through the file selection, because useLocalBranch is
 * false. It registers a DeleteBranchesOperation that deletes the single ref derived from the pull
 * request record, and it never contacts the provider.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DropLocalPullRequestAction extends PullRequestActionBase {

    public DropLocalPullRequestAction(RevisionViewModel commandHistory) {
        super(commandHistory, false);
    }

    @Override
    protected boolean isApplicable(@NotNull PullRequestItem pullRequest) {
        return true;
    }

    @Override
    protected void perform(@NotNull PullRequestItem pullRequest, RepoContext repoContext, @NotNull ActionContext actionContext) {
        RepositoryInfo repository = repoContext.getRepository();
        // List.of yields an immutable one-element list holding just this ref.
        CommitRef3 head = PullRequestRef.refOf(pullRequest.getRecord());
        actionContext.getWorkspace().registerCommand(
                new DeleteBranchesOperation(repository, List.of(head)),
                new OperationName("Drop Local Pull Request Data")
        );
    }

}
