/*
 * Immutable pairing of a RepositoryId with the ProviderInfo that describes it: getSource returns
 * the id and getInfo returns the info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ProviderEntry {

    private final @NotNull RepositoryId provider;

    private final @NotNull ProviderInfo info;

    public ProviderEntry(@NotNull RepositoryId provider, @NotNull ProviderInfo info) {
        this.provider = provider;
        this.info = info;
    }

    public @NotNull RepositoryId getSource() {
        return provider;
    }

    public @NotNull ProviderInfo getInfo() {
        return info;
    }
}
