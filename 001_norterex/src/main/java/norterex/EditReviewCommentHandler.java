/*
 * Dialog option handler that, when resetCache is invoked, reads the edited text from the comment
 * dialog. It then schedules an EditCommentTask on the workspace's command context under the name
 * Edit Comment.
 */
package norterex;

class EditReviewCommentHandler extends OptionHandler2 {
    final ReviewCommentData session;
    final ReviewCommentDialog commentSource;
    final RepoPaths repository;
    final ShellScope view;
    final PullRequestReviewProvider workspace;

    EditReviewCommentHandler(PullRequestReviewProvider workspace, ReviewCommentDialog commentSource, RepoPaths repository, ShellScope view, ReviewCommentData session) {
        this.workspace = workspace;
        this.commentSource = commentSource;
        this.repository = repository;
        this.view = view;
        this.session = session;
    }

    @Override
    protected void resetCache() {
        // The text is read once at scheduling time, so edits made to the dialog afterwards are not
        // part of the task.
        String comment = this.commentSource.getText();
        this.workspace.workspace.getCommandContext().schedule(new EditCommentTask(this, this.repository, this.view, comment), new OperationName("Edit Comment"));
    }
}
