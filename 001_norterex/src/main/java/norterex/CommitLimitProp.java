/*
 * Integer setting, default 1000, changeable without restart, that caps how many distinct reflog
 * ids HistoryBuilder collects.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class CommitLimitProp extends @QPropDescI(
	key = "standard.refLog.commitLimit",
	def = 1000,
	needsRestart = false,
	desc = "Specifies the maximum number of reflog commits to process.") IntegerProperty {

}
