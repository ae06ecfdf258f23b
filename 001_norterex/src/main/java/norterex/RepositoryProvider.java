/*
 * Exposes a non-null cache provider through getRepository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryProvider {
    @NotNull
    public CacheProvider getRepository();
}
