package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration files Git reads besides the repository's own: the installation-wide ("super")
 * file, the system file and the user's global file.
 */
public final class ConfigBundle {
    @Nullable
    final WritableConfig superConfig;
    @Nullable
    final WritableConfig systemConfig;
    @NotNull
    final WritableConfig userConfig;

    public ConfigBundle(@Nullable WritableConfig superConfig, @Nullable WritableConfig systemConfig, @NotNull WritableConfig userConfig) {
        this.superConfig = superConfig;
        this.systemConfig = systemConfig;
        this.userConfig = userConfig;
    }

    @Nullable
    public WritableConfig getSuper() {
        return superConfig;
    }

    @Nullable
    public WritableConfig getSystem() {
        return systemConfig;
    }

    @NotNull
    public WritableConfig getUser() {
        return userConfig;
    }
}
