/*
 * Declares the integer setting for how many pages of pull requests are fetched, minimum 1 and
 * default 3, with an older stash key as alternate.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PullRequestPageLimitProperty extends @QPropDescI(
  key = "bitbucketServer.pullRequestPageLimit",
  min = 1,
  def = 3,
  needsRestart = false,
  desc = "The number of pull requests to fetch from Bitbucket Server is limited by /pages/ (one page contains a couple of pull requests).",
  alternates = "stash.pullRequestPageLimit"
) IntegerProperty {
}
