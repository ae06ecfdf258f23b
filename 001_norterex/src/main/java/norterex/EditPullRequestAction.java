/*
 * Menu action that opens the edit page for one pull request. execute first loads the user list
 * through a client for the remote. It then returns a callback that builds a PullRequestEditPage
 * with that list and shows it with an EditPullRequestTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class EditPullRequestAction extends Action {

    final private @NotNull ReviewProjectContext settings;
    final @NotNull ReviewPullRequest pullRequest;
    final @NotNull RepositoryInfo remote;
    final @NotNull ActionContext3 context;

    public EditPullRequestAction(@NotNull ReviewPullRequest pullRequest, @NotNull RepositoryInfo remote, @NotNull ActionContext3 context, @NotNull ReviewProjectContext settings) {
        this.pullRequest = pullRequest;
        this.remote = remote;
        this.context = context;
        this.settings = settings;
        this.setText(UiStrings.ellipsize("Edit"));
    }

    @Override
    protected void execute() {
        this.context.getCommandContext().run((provider, sink, flag, scope) -> {
            ReviewUserList userRegistry;
            // try-with-resources closes the client as soon as the user list is read, before the
            // returned callback runs, so the page gets only the loaded list.
            try (RepositoryClient client = provider.createClientEnvironment(this.remote)) {
                userRegistry = ReviewUserList.fromReview(new ClientSession(client));
            }

            return (busyScope) -> {
                // The page is placed using the window bounds from the project settings'
                // repository.
                PullRequestEditPage page = new PullRequestEditPage(this.pullRequest, userRegistry, this.settings.getRepository().getBounds(), busyScope);
                page.show(new EditPullRequestTask(this, busyScope, page));
            };
        });
    }
}
