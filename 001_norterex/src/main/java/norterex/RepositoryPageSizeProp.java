/*
 * Declares the Bitbucket Cloud repository page size, capped at 1000, defaulting to 0 and applied
 * without a restart.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RepositoryPageSizeProp extends @QPropDescI(key = "bitbucketCloud.repositoryPageSize",
		max = 1000,
		def = 0,
		needsRestart = false,
		desc = "The number of repositories per page retrieved from Bitbucket (0 denotes the server's default)."
) IntegerProperty {
}
