/*
 * Menu action that opens the merge dialog for a GitHub pull request. Its fields hold the
 * constructor arguments for MergePullRequestCallback, which reads them through its owner reference
 * once the dialog is confirmed. execute builds the dialog from the pull request's label and from
 * whether the reference's direction is inout, then shows it with that callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GitHubMergePullRequestAction extends Action
{
    final GitHubPullRequestReference sourceAction;
    final SourceSelection repository;
    final ActionContext2 context;
    final ActionOptions mergeOptions;
    final ProviderRefreshRequester remote2;
    final ServiceLocator gitRepository;
    @NotNull
    final SessionProvider remoteRef;

    public GitHubMergePullRequestAction(
            @NotNull GitHubPullRequestReference sourceAction,
            @NotNull SourceSelection repository,
            @NotNull ActionContext2 context,
            @NotNull ActionOptions mergeOptions,
            @NotNull ProviderRefreshRequester remote2,
            @NotNull ServiceLocator gitRepository,
            @NotNull SessionProvider remoteRef)
    {
        this.sourceAction = sourceAction;
        this.repository = repository;
        this.context = context;
        this.mergeOptions = mergeOptions;
        this.remote2 = remote2;
        this.gitRepository = gitRepository;
        this.remoteRef = remoteRef;
        // The label gets an ellipsis because choosing it opens a dialog.
        setText(UiStrings.ellipsize("Merge"));
    }

    @Override
    protected void execute() {
        OperationName title = new OperationName("Merge Pull Request");
        ShellScope scope = this.context.getShellScope();
        boolean inOut = this.sourceAction
                .getDirection() == Direction.inout;
        GitHubMergePullRequestPage dialog = new GitHubMergePullRequestPage(
                this.repository,
                ((GitHubPullRequest) this.sourceAction
                        .getEdge()).getLabel(),
                this.context,
                this.mergeOptions,
                inOut,
                scope
        );
        // The same ShellScope goes to both the dialog and the callback. The title is created here
        // so the callback can register its command under it.
        dialog.show(new MergePullRequestCallback(
                this,
                dialog,
                scope,
                title
        ));
    }
}
