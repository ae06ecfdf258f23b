/*
 * Menu action that, when executed, runs a two-stage command through the host's command context.
 * The first stage opens a repository client and loads the review user list. It then returns a
 * second stage that builds the assignment dialog from the pull request's current reviewers and
 * shows it with a PullRequestActionRunner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PullRequestAction extends Action
{
  final String description;
  final ReviewPullRequest pullRequest;
  final RepositoryInfo workspace;
  final ActionContext3 host;
  private final String name;
  private final ReviewProjectContext actionOptions;


  public PullRequestAction(
    @NotNull String name,
    @NotNull String description,
    @NotNull ReviewPullRequest pullRequest,
    @NotNull RepositoryInfo workspace,
    @NotNull ActionContext3 host,
    @NotNull ReviewProjectContext actionOptions)
  {
    this.name = name;
    this.description = description;
    this.pullRequest = pullRequest;
    this.workspace = workspace;
    this.host = host;
    this.actionOptions = actionOptions;

    // Only the label is shortened; the full name is still passed to the dialog.
    setText(UiStrings.ellipsize(name));
  }


  @Override
  protected void execute()
  {
    host.getCommandContext().run(
      (provider, w, context, username) ->
      {
        ReviewUserList userList;
        // The client is closed when this block ends, before the dialog stage runs, so the user
        // list must be fully loaded here.
        try (RepositoryClient client = provider.createClientEnvironment(workspace))
        {
          ClientSession session = new ClientSession(client);
          userList = ReviewUserList.fromReview(session);
        }

        return shellScope -> {
          AssignPullRequestDialog task = new AssignPullRequestDialog(
            name,
            description,
            pullRequest.getReviewers(),
            userList,
            actionOptions.getRepository().getBounds(),
            shellScope);

          // The runner receives this action so it can later reach its description, workspace and
          // host.
          task.show(new PullRequestActionRunner(this, shellScope, task));
        };
      });
  }
  //end class PullRequestAction
}
