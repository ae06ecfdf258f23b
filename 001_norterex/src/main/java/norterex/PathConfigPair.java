package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git configuration context built for one executable path.
 */
final class PathConfigPair {
    @Nullable
    final Path path;
    @NotNull
    final ConfigContext config;

    /**
     * Stores both as given; the path may be null, the config not.
     */
    PathConfigPair(@Nullable Path path, @NotNull ConfigContext config) {
        this.path = path;
        this.config = config;
    }
}
