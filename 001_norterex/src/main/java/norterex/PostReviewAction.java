/*
 * Background step that writes a review: it reads the vote and comment that ReviewDialog captured
 * on confirmation and adds them as a note to the job's pull request through ReviewNotesService. A
 * null vote, which comes from the withdraw option, is passed on unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PostReviewAction extends AbstractReviewAction {
    final ReviewSubmitTask parent;

    PostReviewAction(ReviewSubmitTask owner, RepoPaths holder, ShellScope shell) {
        super(holder, shell);
        this.parent = owner;
    }

    @Override
    protected void performReview(@NotNull RepositoryClient gitEnv, @NotNull PersonIdent2 who, @NotNull CommandOutputSink log,
                                 @NotNull RepositoryChangeListener job, @NotNull ProgressSink progressMonitor,
                                 @NotNull Flag stopped,
                                 @NotNull ShellScope shell) throws GitException {
        final ReviewKind reviewLevel = parent.reviewDialog.getVote();
        final String comment = parent.reviewDialog.getComment();

        new ReviewNotesService(gitEnv).addComment(parent.owner.review, reviewLevel, comment);
    }
}
