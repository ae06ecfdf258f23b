/*
 * Integer preference, defaulting to 5 within the range 1 to 10, for how many repositories keep
 * their controls loaded.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RepoLimitPref extends @QPropDescI(key = "standard.repoLimitToKeepLoaded", def = 5, min = 1, max = 10, needsRestart = false, desc = "Specifies the number of repositories keep loaded in memory." ) IntegerProperty {
}
