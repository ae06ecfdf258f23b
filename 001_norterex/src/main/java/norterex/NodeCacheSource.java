/*
 * Supplies a repository log, or null when none is available.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface NodeCacheSource {

	@Nullable RepositoryLog getNodeCache();
}
