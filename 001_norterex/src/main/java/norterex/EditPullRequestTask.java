/*
 * Handler passed to the edit page's show. resetCache runs a ReviewCommitAction named "Edit Pull
 * Request" against the action's remote.
 */
package norterex;

class EditPullRequestTask extends OptionHandler2 {

    final ShellScope scope;
    final PullRequestEditPage page;
    final EditPullRequestAction action;

    EditPullRequestTask(EditPullRequestAction action, ShellScope scope, PullRequestEditPage page)
    {
        this.action = action;
        this.scope = scope;
        this.page = page;
    }

    @Override
    protected void resetCache() {
        // The job receives this task, and through it the page and the action.
        AbstractReviewAction job = new ReviewCommitAction(this, this.action.remote, this.scope);
        OperationName name = new OperationName("Edit Pull Request");
        this.action.context.getCommandContext().run(job, name);
    }
}
