/*
 * Implements ProviderFactory by passing the remote config, value set and enabled flag unchanged to
 * GitHubConfiguration.create, whose result may be null.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultChangeSetFactory implements ProviderFactory {
    @Override
    @Nullable
    public RepositoryMatches create(@NotNull RemoteConfig config, @NotNull Set values, boolean enabled) {
        return GitHubConfiguration.create(config, values, enabled);
    }

}
