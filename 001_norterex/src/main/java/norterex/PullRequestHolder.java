/*
 * Lets callers get a non-null pull request from any implementing activity.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PullRequestHolder {

  @NotNull
  BitbucketServerPullRequest getPullRequest();

}
