package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration files Git reads besides the repository's own: the installation-wide ("super")
 * file, the system file and the user's global file.
 */
public final class ConfigBundle {
    @Nullable
    final Repository5 superConfig;
    @Nullable
    final Repository5 systemConfig;
    /**
     * Only the user's global file is required; the super and system files may be null when there
     * is none.
     */
    @NotNull
    final Repository5 userConfig;

    /**
     * The fields are final, so a bundle keeps the same three files for its whole life.
     */
    public ConfigBundle(@Nullable Repository5 superConfig, @Nullable Repository5 systemConfig, @NotNull Repository5 userConfig) {
        this.superConfig = superConfig;
        this.systemConfig = systemConfig;
        this.userConfig = userConfig;
    }

    @Nullable
    public Repository5 getSuper() {
        return superConfig;
    }

    @Nullable
    public Repository5 getSystem() {
        return systemConfig;
    }

    @NotNull
    public Repository5 getUser() {
        return userConfig;
    }
}
