/*
 * Integer setting, default 1000, changeable without restart, that bounds how many commits
 * HistoryBuilder visits while deciding which reflog commits lie on the HEAD side.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class HeadDetectionLimitProp extends @QPropDescI(
	key = "standard.refLog.inHeadCommitDetectionLimit",
	def = 1000,
	needsRestart = false,
	desc = "Specifies the maximum number of commits which will be traversed to detect whether a reflog commit is contained in the HEAD commit.") IntegerProperty {

}
