/*
 * Experimental integer setting limited to 1 to 100, default 100, given as the second page-size
 * argument of the organization repository query in GitHubRepositories.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class OrganizationRepositoryPageSizeProp extends @QPropDescI(key = "github.userQuery.organizationRepoPageSize",
        min = 1,
        max = 100,
        def = 100,
        needsRestart = false,
        experimental = true,
        desc = "Specifies the page size for the sub query of the user's organization's repositories.") IntegerProperty {
}
