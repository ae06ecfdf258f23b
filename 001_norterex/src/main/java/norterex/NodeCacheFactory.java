/*
 * Looks up the repository log for the given repository paths, or returns null when there is none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NodeCacheFactory {

	@Nullable RepositoryLog getNodeCacheFor( @NotNull RepoPaths repoPaths );
}
