/*
 * Background job that deletes the task action's pull request through ReviewNotesService. It passes
 * a generated message and the comment choice from the dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DeletePullRequestReview extends AbstractReviewAction {

    final boolean deleteComments;
    final DeletePullRequestTask task;

    DeletePullRequestReview(DeletePullRequestTask task, RepoPaths paths, ShellScope scope, boolean deleteComments)
    {
        super(paths, scope);
        this.task = task;
        this.deleteComments = deleteComments;
    }

    @Override
    protected void performReview(@NotNull RepositoryClient client, @NotNull PersonIdent2 ident, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink sink, @NotNull Flag flag, @NotNull ShellScope shell) throws GitException
    {
        // The message is built from both branch names without their remote part, e.g. "Delete pull
        // request feature -> main".
        StringBuilder message = new StringBuilder();
        message.append("Delete pull request ");
        message.append(this.task.action.pullRequest.getHead().getNameWithoutRemote());
        message.append(" -> ");
        message.append(this.task.action.pullRequest.getTarget().getNameWithoutRemote());
        ReviewNotesService service = new ReviewNotesService(client);
        // deleteComments is the checkbox value taken from the dialog.
        service.deletePullRequest(this.task.action.pullRequest, message.toString(), this.deleteComments);
    }
}
