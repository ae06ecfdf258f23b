/*
 * Supplies repository paths together with a remote configuration; fromProvider wraps a
 * RepositoryInfo, and of holds two given values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SourceSelection {

    @NotNull
    RepoPaths getSource();

    @NotNull
    RemoteConfig getQuery();

    static SourceSelection fromProvider(@NotNull RepositoryInfo provider) {
        return new DelegatingPairSource(provider);
    }

    static SourceSelection of(@NotNull RepoPaths source, @NotNull RemoteConfig query) {
        return new PairHolder(query, source);
    }

}
