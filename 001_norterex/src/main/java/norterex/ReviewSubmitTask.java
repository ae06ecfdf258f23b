/*
 * Links a confirmed ReviewDialog to posting: resetCache schedules a PostReviewAction for the job's
 * repository through the job's command context, under the job's operation name.
 */
package norterex;

class ReviewSubmitTask extends OptionHandler2 {
    final ShellScope progress;
    final ReviewDialog reviewDialog;
    final ReviewPullRequestJob owner;

    ReviewSubmitTask(ReviewPullRequestJob owner,
                     ShellScope progress,
                     ReviewDialog reviewDialog) {
        this.owner = owner;
        this.progress = progress;
        this.reviewDialog = reviewDialog;
    }

    @Override
    protected void resetCache() {
        OperationName operation = new OperationName(owner.name);

        owner.actionContext.getCommandContext().schedule(new PostReviewAction(this, owner.repository, progress), operation);
    }
}
