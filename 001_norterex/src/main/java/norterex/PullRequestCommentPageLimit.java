/*
 * Declares the integer setting for merge request comment pages, default 100; GitLabRefresh skips
 * comment loading when it is below 1.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PullRequestCommentPageLimit extends @QPropDescI(
	key = "gitlab.pullRequestCommentPageLimit",
	def = 100,
	needsRestart = false,
	desc = "The number of GitLab merge request comment /pages/ to retrieve from the server. " +
		"Set to `0` to disable comments retrieval entirely."
) IntegerProperty {
}
