/*
 * Turns the choices made in the create-merge-request dialog into a GitLab API call. resetCache
 * reads the selected target, the split title and description and the assignee from the task, then
 * hands callback a lambda that opens a connection, resolves the assignee to a user id and creates
 * the merge request between the target branch and the source branch.
 */
package norterex;

class CreateMergeRequestTask extends OptionHandler2 {

  final CreateMergeRequestAction task;
  final ActionRunner callback;
  final CommitRef3 branch;

  final GitLabCreateMergeRequestAction action;

  CreateMergeRequestTask(final GitLabCreateMergeRequestAction action, final CreateMergeRequestAction task, final ActionRunner callback, final CommitRef3 branch) {
    this.action = action;
    this.task = task;
    this.callback = callback;
    this.branch = branch;
  }

  @Override
  protected void resetCache() {
    PullRequestTarget pullTarget = task.getSelectedTarget();
    GitLabProjectId target = (GitLabProjectId)pullTarget.getRepository();
    Pair<String, String> pair = task.splitTitleDescription();
    final String assignee = task.getAssignee();

    callback.run(target, pair, (pr, nope, localRepository, tag, reloaded, options, view, autoCommit, caught) -> {
      final GitLabMergeRequestApi mrClient = GitLabAction.createConnection(true, action.config, pr, (GitLabProjectId)nope, caught);

      Integer assigneeId = null;
      // Without an assignee name, null is passed as assigneeId and no user lookup is made.
      if (assignee != null)
        assigneeId = new GitLabUserApi(mrClient.getClient()).getUserId(assignee);

      mrClient.createMergeRequest(target, pullTarget.getBranch().getNameWithoutRemote(),
                                  branch.getNameWithoutRemote(), pair.first, pair.second,
                                  assigneeId);
    });
  }
}
