/*
 * Callback handed to the Bitbucket create dialog. resetCache reads the chosen target, the split
 * title and description, and the reviewers from the command, then runs the creation through the
 * ActionRunner.
 */
package norterex;

import java.util.List;

class CreatePullRequestTask extends OptionHandler2 {

    final CreatePullRequestCommand command;
    final ActionRunner runner;
    final CommitRef3 head;
    final BitbucketCreatePullRequestAction outer;

    @Override
    protected void resetCache() {
        // Values are read from the dialog before runner.run, so the lambda uses this snapshot
        // rather than later dialog state.
        PullRequestTarget destination = command.getSelectedTarget();
        BitbucketRepositoryId upstream = (BitbucketRepositoryId) destination.getRepository();
        Pair titleAndDescription = command.splitTitleDescription();
        List<String> reviewers = command.getReviewers();

        // The lambda prepares an API client for the repository the runner passes in. It then
        // creates the request into the selected branch from head, using the pair's first element
        // as title and the second as description.
        runner.run(
            upstream,
            titleAndDescription,
            (
                stats,
                upstream0,
                client,
                context,
                options,
                operation,
                listener,
                progress,
                scope
            ) -> ((BitbucketPullRequests) BitbucketOperation.prepareOperation(
                true,
                outer.repository,
                stats,
                (BitbucketRepositoryId) upstream0,
                scope
            ).first).createPullRequest(
                upstream,
                destination.getBranch(),
                head,
                (String) titleAndDescription.first,
                (String) titleAndDescription.second,
                reviewers
            )
        );
    }

    CreatePullRequestTask(BitbucketCreatePullRequestAction outer, CreatePullRequestCommand handler, ActionRunner refresh, CommitRef3 sourceBranch) {
        this.outer = outer;
        this.command = handler;
        this.runner = refresh;
        this.head = sourceBranch;
    }
}
