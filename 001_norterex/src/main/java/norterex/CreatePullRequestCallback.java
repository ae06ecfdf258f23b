/*
 * Runs the GitHub pull-request creation once the create dialog is confirmed. resetCache reads the
 * chosen target, the draft flag and the split title and description from the dialog. It then hands
 * a task to the ActionRunner; that task builds a GitHub client and calls createPullRequest through
 * the owner's session for the source, with head as the source branch.
 */
package norterex;

class CreatePullRequestCallback extends OptionHandler2 {
    final PullRequestCreateController owner;
    final GitHubCreatePullRequestAction action;
    final ActionRunner callback;
    final CommitRef3 head;

    CreatePullRequestCallback(
            PullRequestCreateController owner,
            GitHubCreatePullRequestAction action,
            ActionRunner callback,
            CommitRef3 head) {
        this.owner = owner;
        this.action = action;
        this.callback = callback;
        this.head = head;
    }

    @Override
    protected void resetCache() {
        // All dialog values are read here, before the task runs, so the task uses the values as
        // they were at confirmation.
        PullRequestTarget target = action.getSelectedTarget();
        boolean draft = action.isDraft();
        GitHubRepository repo = (GitHubRepository) target.getRepository();
        Pair titleDescription = action.splitTitleDescription();

        this.callback.run(
                repo,
                titleDescription,
                (source, targetRepo, repositoryClient, output, listener, refresher, progress, flag, scope) -> {
                    PullRequestClient client = (PullRequestClient) ReviewUpdater.createGitHubClient(true, this.owner.repository, source, (GitHubRepository) targetRepo, this.owner.repository.getNotifier(), scope).first;
                    // Both branch names are sent without their remote prefix, and the result goes
                    // through runAndCache with the freshly built client.
                    owner.remoteConfig.getSession(source.getSource()).runAndCache(api -> api.createPullRequest(
                            repo,
                            (String) titleDescription.first,
                            head.getNameWithoutRemote(),
                            target.getBranch().getNameWithoutRemote(),
                            (String) titleDescription.second,
                            draft
                    ), client);
                }
        );
    }
}
