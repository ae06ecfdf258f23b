/*
 * Integer setting repositories.maxCount, default 5 and at most 50, for how many repositories the
 * popup lists.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RepositoriesMaxCountProp extends @QPropDescI(key = "repositories.maxCount", max = 50, def = 5, needsRestart = false, desc = "The amount of repositories shown in the Repositories popup menu.") IntegerProperty {
}
