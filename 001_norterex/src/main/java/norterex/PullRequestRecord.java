/*
 * Plain holder for one pull request's id, source and target branches, state, reviewers, author and
 * extras, set once by the constructor.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class PullRequestRecord {
  final long id;
  @NotNull
  final GitHubRepository sourceBranch;
  @NotNull
  final GitHubRepository targetBranch;
  final AuthorName state;
  final List reviewers;
  @NotNull
  final ProviderType author;
  final Remote extras;

  /**
   * Keeps the reviewers list reference as given, without copying it.
   */
  public PullRequestRecord(long id, @NotNull GitHubRepository sourceBranch, @NotNull GitHubRepository targetBranch, @NotNull AuthorName state, @NotNull List reviewers, @NotNull ProviderType author, Remote extras) {
    this.id = id;
    this.sourceBranch = sourceBranch;
    this.targetBranch = targetBranch;
    this.state = state;
    this.reviewers = reviewers;
    this.author = author;
    this.extras = extras;
  }


}
