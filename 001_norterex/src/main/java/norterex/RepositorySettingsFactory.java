/*
 * Creates a RepositorySettings for the given RepoPaths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositorySettingsFactory {
    @NotNull
    public RepositorySettings createSettings( @NotNull RepoPaths repoPaths );
}
