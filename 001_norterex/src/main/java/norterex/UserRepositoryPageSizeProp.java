/*
 * Experimental integer setting, 1 to 100 with default 100, passed four times as the page size of
 * the user repository query in GitHubRepositories.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class UserRepositoryPageSizeProp extends @QPropDescI(key = "github.userQuery.repositoryPageSize",
        min = 1,
        max = 100,
        def = 100,
        needsRestart = false,
        experimental = true,
        desc = "Specifies the page size for the main query of the user's repositories.") IntegerProperty {
}
