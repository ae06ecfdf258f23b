/*
 * Builds repository matches for a remote config from a set of provider UUIDs; a null result is
 * treated by ProviderResolver as no match.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProviderFactory {
    @Nullable
    RepositoryMatches create(@NotNull RemoteConfig config, @NotNull Set providerUuids, boolean flag);
}
