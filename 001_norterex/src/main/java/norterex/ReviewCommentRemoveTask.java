/*
 * Action that removes one review line comment. execute asks CommentUtils to confirm deletion,
 * using the application's review settings and the workspace shell scope, and hands it a
 * ReviewCommentRemoveCallback that performs the deletion.
 */
package norterex;

import java.util.Collections;

class ReviewCommentRemoveTask extends Action {
    /**
     * Package-private so ReviewCommentRemoveCallback can read the comment, selection and owner.
     */
    final ReviewLineComment comment;
    final SourceSelection key;
    final PullRequestReviewProvider owner;

    ReviewCommentRemoveTask(PullRequestReviewProvider owner, String text, ReviewLineComment comment, SourceSelection key) {
        super(text);
        this.owner = owner;
        this.comment = comment;
        this.key = key;
    }

    @Override
    protected void execute() {
        CommentUtils.confirmDelete(
                Collections.singletonList(this.comment),
                owner.application.getReviewSettings(),
                new ReviewCommentRemoveCallback(this),
                owner.workspace.getShellScope());
    }
}
