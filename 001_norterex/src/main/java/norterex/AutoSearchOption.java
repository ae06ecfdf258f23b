/*
 * Declares a boolean option, on by default and needing no restart, that decides whether the
 * repository search dialog starts a search of the default directories as soon as it opens.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AutoSearchOption
    extends @QPropDescB(
        key = "repositorySearch.autoSearchInDialog",
        def = true,
        needsRestart = false,
        desc = "By default, when opening the 'Search for Repositories' dialog the default directories are searched. Set this option to "
        + "`false` to disable this automatic search, e.g. if you are using a HDD and the default search is too slow for you."
    ) BooleanProperty {
}
