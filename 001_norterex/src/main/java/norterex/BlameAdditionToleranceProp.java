/*
 * Declares an integer setting, default 1, for how many grandparent commits blame examines on an
 * addition to tell a re-added file from a new one.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class BlameAdditionToleranceProp extends @QPropDescI(key = "investigate.additionTolerance", def = 1, needsRestart = false,
		desc = "For the blame, in case of an addition, DeepGit will investigate the specified number of grand parent commits to understand whether the file might have been removed immediately before and in this case continue the blame (instead of considering the file as actually added and finish the blame).") IntegerProperty {}
