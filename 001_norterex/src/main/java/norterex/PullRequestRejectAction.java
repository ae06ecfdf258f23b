/*
 * Menu action that rejects a pull request. When run, it first calls its confirm callback, then
 * shows a comment dialog. The dialog gets a PullRequestRejectJob, which reads the action's
 * package-visible fields to build and submit the hosting step.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PullRequestRejectAction extends Action {

    final DirectedRelation host;
    final SourceSelection anchor;
    final ActionContext3 executor;
    final ProviderRefreshRequester fetchSettings;
    final ServiceLocator application;
    final MergeFactory commentFactory;
    final ChangeGroup pullRequest;
    @NotNull
    private final Runnable confirmAction;

    public PullRequestRejectAction(@NotNull DirectedRelation host, @NotNull SourceSelection anchor, @NotNull ActionContext3 executor, @NotNull ProviderRefreshRequester fetchSettings, @NotNull ServiceLocator application, @NotNull MergeFactory commentFactory, @NotNull ChangeGroup pullRequest, @NotNull Runnable confirmAction) {
        this.host = host;
        this.anchor = anchor;
        this.executor = executor;
        this.fetchSettings = fetchSettings;
        this.application = application;
        this.commentFactory = commentFactory;
        this.pullRequest = pullRequest;
        this.confirmAction = confirmAction;
        // The label is the pull request id, ellipsized.
        this.setText(UiStrings.ellipsize(this.pullRequest.getId()));
        this.setState(ActionState.changing);
    }

    @Override
    protected void execute() {
        this.confirmAction.run();
        ShellScope scope = this.executor.getShellScope();
        // The placement key combines a fixed prefix with the pull request id, so each request
        // keeps its own stored dialog placement; the prompt says the comment is optional and goes
        // to the author.
        PullRequestCommentDialog dialog = new PullRequestCommentDialog("sgProviderPullRequest" + this.pullRequest.getId(), this.pullRequest.getId() + " " + this.pullRequest.getTitle(), this.pullRequest.getId() + " " + this.pullRequest.getTitle(), "Enter an optional comment which will be sent to the author of the " + this.pullRequest.getDescription() + ".", this.pullRequest.getId(), this.application.getTagManager().getColumnLayout().getFirst(), "provider.pullRequestReject", scope);
        dialog.show(new PullRequestRejectJob(this, dialog, scope));
    }
}
