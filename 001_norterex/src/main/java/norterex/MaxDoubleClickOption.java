/*
 * Integer preference, from 1 to 50 with a default of 1. RepositoryHistory.addRecent uses it to cap
 * how many repositories stay selected when another one is added.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxDoubleClickOption extends @QPropDescI(
    key = "repositories.maxRepositoriesToOpenByDoubleClick",
    min = 1, max = 50, def = 1,
    desc = "This option determines how many repositories can be opened at the same time by double-clicking a single repository. " +
        "If more repositories are tries to open, the earliest opened one will be closed.\n\n" +
        "Warning: opening too many repositories can lead to bad performance and increased memory usage!",
    needsRestart = false) IntegerProperty {
}
