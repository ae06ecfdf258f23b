/*
 * Dialog option handler that, when resetCache is invoked, takes the reply text from the comment
 * dialog. It then schedules an AddCommentTask on the workspace's command context named Add
 * Comment. The task reads this handler's session to find the message being answered.
 */
package norterex;

class PostCommentReplyHandler extends OptionHandler2 {
    final ReviewCommentData session;
    final ReviewCommentDialog commentSource;
    final RepoPaths repository;
    final ShellScope view;
    final PullRequestReviewProvider workspace;

    PostCommentReplyHandler(PullRequestReviewProvider workspace, ReviewCommentDialog commentSource, RepoPaths repository, ShellScope view, ReviewCommentData session) {
        this.workspace = workspace;
        this.commentSource = commentSource;
        this.repository = repository;
        this.view = view;
        this.session = session;
    }

    @Override
    protected void resetCache() {
        String comment = this.commentSource.getText();
        this.workspace.workspace.getCommandContext().schedule(new AddCommentTask(this, this.repository, this.view, comment), new OperationName("Add Comment"));
    }
}
