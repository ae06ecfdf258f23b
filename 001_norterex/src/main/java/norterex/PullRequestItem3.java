package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request tied to the repository it was read for and its direction seen from there.
 */
public class PullRequestItem3 extends DirectedRelation {
  @NotNull
  public static PullRequestItem3 create(
    @NotNull RepositoryId3 id,
    @NotNull Direction role,
    @NotNull BitbucketServerPullRequest order) {
    return new PullRequestItem3(id, role, order);
  }

  private PullRequestItem3(
    @NotNull RepositoryId3 id,
    @NotNull Direction role,
    @NotNull BitbucketServerPullRequest order) {
    super(id, role, order);
  }
}
