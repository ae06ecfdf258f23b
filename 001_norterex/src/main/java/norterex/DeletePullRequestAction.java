/*
 * Menu action for deleting one pull request. execute shows a DeletePullRequestDialog and passes it
 * a DeletePullRequestTask that holds this action, so the task can reach the pull request, the
 * remote and the context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DeletePullRequestAction extends Action {

    final @NotNull ReviewPullRequest pullRequest;
    final @NotNull RepositoryInfo remote;
    final @NotNull ActionContext3 context;

    public DeletePullRequestAction(@NotNull ReviewPullRequest pullRequest, @NotNull RepositoryInfo remote, @NotNull ActionContext3 context) {
        this.pullRequest = pullRequest;
        this.remote = remote;
        this.context = context;
        this.setText(UiStrings.ellipsize("Delete"));
    }

    @Override
    protected void execute() {
        ShellScope shellScope = this.context.getShellScope();
        DeletePullRequestDialog dialog = new DeletePullRequestDialog(shellScope);
        dialog.show(new DeletePullRequestTask(this, dialog, shellScope));
    }
}
