/*
 * Handler passed to the delete dialog's show. resetCache reads the comment choice and runs a
 * DeletePullRequestReview named "Delete Pull Request" against the action's remote, through the
 * action's command context.
 */
package norterex;

class DeletePullRequestTask extends OptionHandler2 {

    final DeletePullRequestDialog dialog;
    final ShellScope scope;
    final DeletePullRequestAction action;

    DeletePullRequestTask(DeletePullRequestAction action, DeletePullRequestDialog dialog, ShellScope scope)
    {
        this.action = action;
        this.dialog = dialog;
        this.scope = scope;
    }

    @Override
    protected void resetCache() {
        boolean deleteComments = this.dialog.isDeleteComments();
        OperationName name = new OperationName("Delete Pull Request");
        AbstractReviewAction job = new DeletePullRequestReview(this, this.action.remote, this.scope, deleteComments);
        this.action.context.getCommandContext().run(job, name);
    }
}
