/*
 * Declares the integer setting capping how many merge request pages GitLab listings fetch, at
 * least 1, default 3.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MergeRequestPageLimit extends @QPropDescI(
	key = "gitlab.mergeRequestPageLimit",
	min = 1,
	def = 3,
	needsRestart = false,
	desc = "The number of merge requests to fetch from GitLab is limited by /pages/ " +
		"(one page contains a couple of merge requests)."
) IntegerProperty {
}
