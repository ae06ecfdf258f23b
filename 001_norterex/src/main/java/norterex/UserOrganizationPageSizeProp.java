/*
 * Experimental integer setting, 1 to 100 with default 100, used as the first page-size argument
 * when GitHubRepositories lists organization repositories.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class UserOrganizationPageSizeProp extends @QPropDescI(key = "github.userQuery.organizationPageSize",
        min = 1,
        max = 100,
        def = 100,
        needsRestart = false,
        experimental = true,
        desc = "Specifies the page size for the main query of the user's organizations.") IntegerProperty {
}
