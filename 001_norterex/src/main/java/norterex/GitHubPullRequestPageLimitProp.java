/*
 * Declares the integer setting github.pullRequestPageLimit, minimum 1, default 3. It is the page
 * limit for every incoming and upstream pull request fetch.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class GitHubPullRequestPageLimitProp extends @QPropDescI( key = "github.pullRequestPageLimit",
	min = 1,
	def = 3,
	needsRestart = false,
	desc = "The number of pull requests to fetch from GitHub is limited by /pages/ " +
		"(one page contains a couple of pull requests)." ) IntegerProperty
{
}
