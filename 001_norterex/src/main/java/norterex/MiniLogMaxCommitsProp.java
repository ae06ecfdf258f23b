/*
 * Integer setting capping how many commits the Mini-Log walk lists, with default and maximum 100,
 * read by CommitList.build.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MiniLogMaxCommitsProp
	extends @QPropDescI(key = "standard.miniLog.maxCommits", alternates = {"standard.miniLog.max"}, def = 100, max = 100, needsRestart = false, desc = "Specifies the maximum number of Mini-Log commits to determine.") IntegerProperty {
}
