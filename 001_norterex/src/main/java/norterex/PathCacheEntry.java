/*
 * Holds the per-root data that RepositoryModelRegistry caches, with resolutions keyed by provider
 * in values.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class PathCacheEntry {

   final Map values = new HashMap();
   @Nullable
   BranchContent data;
   @Nullable
   RepositoryReviewState details;
   @Nullable
   ViewSnapshot stats;
   @Nullable
   RepositoryFilter tags;

}
