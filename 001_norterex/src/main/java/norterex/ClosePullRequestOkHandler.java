/*
 * OK handler for the close dialog that, in resetCache, registers a ClosePullRequestCommentHandler
 * under the operation name "Close Pull Request" with the repository's command context. It keeps
 * the action, owner and dialog so that handler can read them.
 */
package norterex;

class ClosePullRequestOkHandler extends OptionHandler2 {
    final ShellScope owner;
    final PullRequestCloseDialog dialog;
    final ClosePullRequestAction action;


    ClosePullRequestOkHandler(ClosePullRequestAction action, ShellScope owner, PullRequestCloseDialog dialog) {
        this.action = action;
        this.owner = owner;
        this.dialog = dialog;
    }


    @Override
    protected void resetCache() {
        final OperationName operationName = new OperationName("Close Pull Request");
        action.repository.getCommandContext().registerCommand(new ClosePullRequestCommentHandler(this, action.window, owner), operationName);
    }
}
