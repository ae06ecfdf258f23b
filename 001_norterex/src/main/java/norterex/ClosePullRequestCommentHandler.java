/*
 * Runs as the registered "Close Pull Request" command. It reaches the pull request and the dialog
 * through the OK handler that created it. It first updates the pull request's review head through
 * ReviewNotesService with a null value and the author. It then stores the dialog comment, if there
 * is one, as a note.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClosePullRequestCommentHandler extends AbstractReviewAction {
    final ClosePullRequestOkHandler task;


    ClosePullRequestCommentHandler(ClosePullRequestOkHandler task, RepoPaths paths, ShellScope owner) {
        super(paths, owner);
        this.task = task;
    }


    @Override
    protected void performReview(@NotNull RepositoryClient client, @NotNull PersonIdent2 author, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener writeListener, @NotNull ProgressSink progressQueue, @NotNull Flag cancelled, @NotNull ShellScope owner) throws GitException {
        final ReviewNotesService service = new ReviewNotesService(client);
        service.updateReviewHead(task.action.pullRequest, null, author);

        String body = task.dialog.getComment();
        // Only a null comment skips the note; an empty string still gets stored.
        if (body != null) {
            // Log the closing comment on the target commit.
            final ClientSession session = new ClientSession(client);

            // The metadata names the source head, while the note itself is attached to the target
            // head commit.
            ReviewNote metadata = ReviewNote.create(author, task.action.pullRequest.getSourceHead(), null);
            session.createNote(HistoryTarget.ofCommit(task.action.pullRequest.getTargetHead()),
                    null, body, metadata.toMap());
        }
    }
}
