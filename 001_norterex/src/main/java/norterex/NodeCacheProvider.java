/*
 * Supplies a non-null node cache for a given repository layout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeCacheProvider {
    @NotNull
    public NodeCache getNodeCache(@NotNull RepositoryLayout location);
}
