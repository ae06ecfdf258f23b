/*
 * Pairs a Bitbucket Server repository id, a direction and a pull request as a DirectedRelation,
 * built only through the static create factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BitbucketServerPullRequestReference extends DirectedRelation {
  @NotNull
  public static BitbucketServerPullRequestReference create(
    @NotNull BitbucketServerRepositoryId id,
    @NotNull Direction role,
    @NotNull BitbucketServerPullRequest order) {
    // Also used to rebuild an existing reference with a different direction or with a rewritten
    // pull request.
    return new BitbucketServerPullRequestReference(id, role, order);
  }

  private BitbucketServerPullRequestReference(
    @NotNull BitbucketServerRepositoryId id,
    @NotNull Direction role,
    @NotNull BitbucketServerPullRequest order) {
    super(id, role, order);
  }
}
