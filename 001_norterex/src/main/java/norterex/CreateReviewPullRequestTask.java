/*
 * Handler passed to the create dialog's show. resetCache reads the target, message and assignees
 * from the dialog and runs a CreatePullRequestJob named "Create Pull Request" through the
 * context's command context.
 */
package norterex;

import java.util.List;

class CreateReviewPullRequestTask extends OptionHandler2 {

    final CreateReviewPullRequestDialog dialog;
    final ActionContext3 context;
    final RepoPaths paths;
    final ShellScope scope;
    /**
     * One-slot array whose entry the creating action set to a remote id; the job reads slot 0.
     */
    final Textual[] matchedIds;
    /**
     * The branch the user selected, used by the job as the pull request's source.
     */
    final CommitRef3 branch;

    CreateReviewPullRequestTask(CreateReviewPullRequestDialog dialog, ActionContext3 context, RepoPaths paths, ShellScope scope, Textual[] matchedIds, CommitRef3 branch)
    {
        this.dialog = dialog;
        this.context = context;
        this.paths = paths;
        this.scope = scope;
        this.matchedIds = matchedIds;
        this.branch = branch;
    }

    @Override
    protected void resetCache() {
        CommitRef3 selectedTarget = this.dialog.getTarget();
        String message = this.dialog.getMessage();
        List assignees = this.dialog.getAssignees();
        AbstractReviewAction job = new CreatePullRequestJob(this, this.paths, this.scope, selectedTarget, message, assignees);
        OperationName name = new OperationName("Create Pull Request");
        this.context.getCommandContext().run(job, name);
    }
}
