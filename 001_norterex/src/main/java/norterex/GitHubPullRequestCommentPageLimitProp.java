/*
 * Declares the integer setting github.pullRequestCommentPageLimit, default 100, applied without
 * restart. GitHubRefreshTask fetches pull request comments only when it is at least 1.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class GitHubPullRequestCommentPageLimitProp extends @QPropDescI( key = "github.pullRequestCommentPageLimit",
	def = 100,
	needsRestart = false,
	desc = "The number of GitHub pull request comment /pages/ to retrieve from the server. " +
		"Set to `0` to disable comments retrieval entirely." ) IntegerProperty
{
}
