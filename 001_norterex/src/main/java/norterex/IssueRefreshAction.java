package norterex;

/**
 * Fetches the issues of the GitHub commit message dialog again; the fetched issues are added to
 * the ones already listed.
 */
class IssueRefreshAction extends Action {
  final GitHubCommitMessageSelect owner;

  IssueRefreshAction(GitHubCommitMessageSelect owner, String label) {
    super(label);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    // Reloads with the owner's current loader; the results add to the issues already listed.
    owner.fetchIssues(owner.issueLoader);
  }
}
