/*
 * Declares the integer setting github.commitCommentPageLimit, default 0, applied without restart.
 * GitHubRefreshTask treats any value below 1 as commit comment fetching being off.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class GitHubCommitCommentPageLimitProp extends @QPropDescI( key = "github.commitCommentPageLimit",
	def = 0,
	needsRestart = false,
	desc = "The number of /pure/ commit comments to fetch from GitHub is limited by /pages/ " +
		"(one page contains a couple of commit comments). " +
		"/Pure/ commit comments are not related to a pull request and thus are " +
		"usually not interesting. To disable fetching pure commit comments entirely, " +
		"set to `0`." ) IntegerProperty
{
}
