/*
 * Turns the choice made in the GitHub merge dialog into one command registered with the command
 * context under the shared title. resetCache branches on the merge target. SERVER builds a
 * ReviewStateUpdate from the message, merge method and delete-source flag. CLOSE wraps a refresh
 * operation that posts a fixed thank-you comment in a RunnerJob. Any other target must be LOCAL
 * and registers a local PullRequestMergeAction. Every other input comes from the owning
 * GitHubMergePullRequestAction's fields.
 */
package norterex;

class MergePullRequestCallback extends OptionHandler2 {
    final GitHubMergePullRequestPage action;
    final ShellScope progress;
    final OperationName title;
    final GitHubMergePullRequestAction owner;

    MergePullRequestCallback(
            GitHubMergePullRequestAction owner,
            GitHubMergePullRequestPage dialog,
            ShellScope progress,
            OperationName title) {
        this.owner = owner;
        this.action = dialog;
        this.progress = progress;
        this.title = title;
    }

    @Override
    protected void resetCache() {
        GitHubMergeTarget mergeTarget = this.action.getMergeTarget();
        if (mergeTarget == GitHubMergeTarget.SERVER) {
            // The dialog's message text is what ReviewStateUpdate receives here.
            String commitAuthor = this.action.getMessage();
            ReviewStateRef reviewState = this.action.getMergeMethod();
            boolean deleteSource = this.action.isDeleteSourceBranch();
            ReviewStateUpdate update = new ReviewStateUpdate(
                    owner.sourceAction,
                    owner.repository,
                    commitAuthor,
                    owner.remote2,
                    owner.gitRepository,
                    owner.context,
                    owner.mergeOptions,
                    reviewState,
                    this.progress,
                    deleteSource
            );
            owner.context
                    .getCommandContext()
                    .registerCommand(update, this.title);
        } else if (mergeTarget == GitHubMergeTarget.CLOSE) {
            GitHubPullRequestRefreshOperation refresh = new GitHubPullRequestRefreshOperation(
                    owner.sourceAction,
                    "Thanks. This pull request has been integrated manually.",
                    owner.gitRepository,
                    owner.remoteRef
            );
            // The refresh is run as a job for the repository of the pull request's branch, so the
            // listener refreshes that repository afterwards.
            RunnerJob job = new RunnerJob(
                    owner.repository,
                    ((GitHubPullRequest) owner.sourceAction
                            .getEdge()).getBranchRef()
                            .getRepositoryId(),
                    refresh,
                    owner.remote2,
                    progress
            );
            owner.context
                    .getCommandContext()
                    .registerCommand(job, this.title);
        } else {
            // Fails for any merge target other than the three handled here.
            Assertions.assertTrue(mergeTarget == GitHubMergeTarget.LOCAL);
            // A local merge needs only the pull request edge, the repository source and the GitHub
            // labels.
            PullRequestMergeAction mergeAction = new PullRequestMergeAction(
                    owner.sourceAction.getEdge(),
                    owner.repository.getSource(),

                    PullRequestLabels.GITHUB_LABELS
            );
            owner.context
                    .getCommandContext()
                    .registerCommand(mergeAction, this.title);
        }
    }
}
