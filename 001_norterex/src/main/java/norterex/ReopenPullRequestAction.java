package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reopen Pull Request action, offered for closed pull requests: every note of the pull request is
 * marked open again, as a named background task.
 */
final class ReopenPullRequestAction extends Action {
    final ReviewPullRequest pullRequest;
    final RepositoryInfo window;
    final ActionContext3 repository;

    public ReopenPullRequestAction(@NotNull ReviewPullRequest pullRequest, @NotNull RepositoryInfo window, @NotNull ActionContext3 repository) {
        this.pullRequest = pullRequest;
        this.window = window;
        this.repository = repository;
        setText("Reopen");
    }

    @Override
    protected void execute() {
        final ShellScope owner = repository.getShellScope();
        repository.getCommandContext().registerCommand(new AbstractReviewAction(window, owner) {
            @Override
            protected void performReview(@NotNull RepositoryClient client, @NotNull PersonIdent2 author, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener writeListener, @NotNull ProgressSink progressQueue, @NotNull Flag cancelled, @NotNull ShellScope owner) throws GitException {
                final ClientSession session = new ClientSession(client);
                // The counterpart of updateReviewHead: each note loses its closed mark and records
                // who reopened it.
                for (NoteEntry note : pullRequest.getEvents()) {
                    final PullRequestInfo editor = PullRequestInfo.from(note);
                    editor.setClosed(false);
                    editor.setUpdated(author);
                    session.updateNote(note, null, null, note.getMessage().getContent(), editor.toMap());
                }
            }
        }, new OperationName("Reopen Pull Request"));
    }
}
