/*
 * Declares the integer setting for how many pages of pull request comments are fetched, default
 * 100 and settable to 0, with an older stash key as alternate.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PullRequestCommentPageLimitProperty extends @QPropDescI(
  key = "bitbucketServer.pullRequestCommentPageLimit",
  def = 100,
  needsRestart = false,
  desc = "The number of Bitbucket Server pull request comment /pages/ to retrieve from the server. Set to `0` to disable comments retrieval entirely.",
  alternates = "stash.pullRequestCommentPageLimit"
) IntegerProperty {
}
