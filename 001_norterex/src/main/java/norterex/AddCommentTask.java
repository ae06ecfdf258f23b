/*
 * Posts a reply to an existing review comment as a background review action. The answered
 * message's metadata is parsed, marked as a reply to that message's author and stamped with the
 * current user as creator. It is then stored as a new note through a client session.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AddCommentTask extends AbstractReviewAction {
    final String comment;
    final PostCommentReplyHandler owner;

    AddCommentTask(PostCommentReplyHandler owner, RepoPaths repository, ShellScope view, String comment) {
        super(repository, view);
        this.owner = owner;
        this.comment = comment;
    }

    @Override
    protected void performReview(@NotNull RepositoryClient client, @NotNull PersonIdent2 user, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener changeCallback, @NotNull ProgressSink progressMonitor, @NotNull Flag cancelMonitor, @NotNull ShellScope view) throws GitException {
        ClientSession session = new ClientSession(client);
        // The reply's metadata is built from the answered message's own metadata, not from an
        // empty record, before the reply fields are set on it.
        ReviewCommentMetadata info = ReviewCommentMetadata.fromMessageRequired(this.owner.session.getMessage());
        info.setInReplyTo(this.owner.session.getAuthor());
        info.setCreated(user);
        // Posted against the same reference and path as the answered message, so the reply lands
        // in the same thread.
        session.createNote(this.owner.session.getReference(), this.owner.session.getThread(), this.comment, info.toMap());
    }
}
