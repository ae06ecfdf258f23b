/*
 * Background job that records a new pull request through ReviewNotesService, using the values the
 * create dialog gathered. The task supplies the remote id and the source branch.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CreatePullRequestJob extends AbstractReviewAction {

    final CommitRef3 branch;
    final String message;
    final List assignees;
    final CreateReviewPullRequestTask task;

    CreatePullRequestJob(CreateReviewPullRequestTask task, RepoPaths paths, ShellScope scope, CommitRef3 branch, String message, List assignees)
    {
        super(paths, scope);
        this.task = task;
        this.branch = branch;
        this.message = message;
        this.assignees = assignees;
    }

    @Override
    protected void performReview(@NotNull RepositoryClient client, @NotNull PersonIdent2 ident, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink sink, @NotNull Flag flag, @NotNull ShellScope shell) throws GitException
    {
        ReviewNotesService service = new ReviewNotesService(client);
        // Arguments in order: the remote id from slot 0 of the task's matchedIds array, the task's
        // branch as source, this job's branch (the dialog's chosen target) as target, then the
        // message and the assignee logins or addresses.
        service.createPullRequest(this.task.matchedIds[0], this.task.branch, this.branch, this.message, this.assignees);
    }
}
