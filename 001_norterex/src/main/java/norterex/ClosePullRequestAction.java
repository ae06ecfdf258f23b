/*
 * A menu action, labelled "Close" with an ellipsis, that asks for a closing comment on a pull
 * request. execute builds the close dialog, placed against the session repository's bounds and
 * owned by the repository's shell scope. It hands the dialog an OK handler holding this action, so
 * the handler can later reach the pull request, window and repository fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Close Pull Request action.
 */
final class ClosePullRequestAction extends Action {
    final ReviewPullRequest pullRequest;
    final RepositoryInfo window;
    final ActionContext3 repository;
    private final ReviewProjectContext session;

    public ClosePullRequestAction(@NotNull ReviewPullRequest pullRequest, @NotNull RepositoryInfo window, @NotNull ActionContext3 repository, @NotNull ReviewProjectContext session) {
        this.pullRequest = pullRequest;
        this.window = window;
        this.repository = repository;
        this.session = session;
        setText(UiStrings.ellipsize("Close"));
    }


    @Override
    protected void execute() {
        final ShellScope owner = repository.getShellScope();
        final PullRequestCloseDialog dialog = new PullRequestCloseDialog(session.getRepository().getBounds(), owner);
        // On OK the handler registers the close command; nothing is changed before the user
        // confirms.
        dialog.show(new ClosePullRequestOkHandler(this, owner, dialog));
    }


}
