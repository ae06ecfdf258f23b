/*
 * Replaces the text of an existing review comment as a background review action. The comment's
 * stored metadata is parsed from its message and stamped with the current user as updater. It is
 * then written back with the new text through a client session.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditCommentTask extends AbstractReviewAction {
    final String comment;
    final EditReviewCommentHandler owner;

    EditCommentTask(EditReviewCommentHandler owner, RepoPaths repository, ShellScope view, String comment) {
        super(repository, view);
        this.owner = owner;
        this.comment = comment;
    }

    @Override
    protected void performReview(@NotNull RepositoryClient client, @NotNull PersonIdent2 user, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener changeCallback, @NotNull ProgressSink progressMonitor, @NotNull Flag cancelMonitor, @NotNull ShellScope view) throws GitException {
        ClientSession session = new ClientSession(client);
        ReviewCommentMetadata info = ReviewCommentMetadata.fromMessageRequired(this.owner.session.getMessage());
        info.setUpdated(user);
        session.updateNote(this.owner.session.getMessage(), null, null, this.comment, info.toMap());
    }
}
