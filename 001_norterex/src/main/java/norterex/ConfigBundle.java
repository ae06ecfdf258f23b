package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration files Git reads besides the repository's own: the installation-wide ("super")
 * file, the system file and the user's global file.
 */
public final class ConfigBundle {
    @Nullable
    final ConfigFile superConfig;
    @Nullable
    final ConfigFile systemConfig;
    @NotNull
    final ConfigFile userConfig;

    public ConfigBundle(@Nullable ConfigFile superConfig, @Nullable ConfigFile systemConfig, @NotNull ConfigFile userConfig) {
        this.superConfig = superConfig;
        this.systemConfig = systemConfig;
        this.userConfig = userConfig;
    }

    @Nullable
    public ConfigFile getSuper() {
        return superConfig;
    }

    @Nullable
    public ConfigFile getSystem() {
        return systemConfig;
    }

    @NotNull
    public ConfigFile getUser() {
        return userConfig;
    }
}
