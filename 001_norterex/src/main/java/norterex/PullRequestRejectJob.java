/*
 * Job handed to the reject dialog, which submits the hosting provider step built from the dialog's
 * comment.
 */
package norterex;

class PullRequestRejectJob extends OptionHandler2 {

    final PullRequestRejectAction rejectAction;
    final PullRequestCommentDialog commentDialog;
    final ShellScope monitor;

    PullRequestRejectJob(PullRequestRejectAction rejectAction, PullRequestCommentDialog commentDialog, ShellScope monitor) {
        this.rejectAction = rejectAction;
        this.commentDialog = commentDialog;
        this.monitor = monitor;
    }

    @Override
    protected void resetCache() {
        // The comment is whatever the dialog captured when its text field was read; it is passed
        // on unchanged.
        String comment = this.commentDialog.getComment();
        OperationName name = new OperationName(this.rejectAction.pullRequest.getId() + " " + this.rejectAction.pullRequest.getTitle());
        HostingRepositoryTask step = this.rejectAction.commentFactory.createMergeForNode(this.rejectAction.host, comment, this.rejectAction.anchor, this.rejectAction.fetchSettings, this.rejectAction.application, this.monitor);
        // The step runs in a RunnerJob on the action's command context, named by the pull
        // request's id and title.
        this.rejectAction.executor.getCommandContext().submit(new RunnerJob(this.rejectAction.anchor, this.rejectAction.host.getRepository(), step, this.rejectAction.fetchSettings, this.monitor), name);
    }
}
