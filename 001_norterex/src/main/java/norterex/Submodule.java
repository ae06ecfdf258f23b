/*
 * Immutable view of one submodule as merged by Submodules.load, keyed by its path within the
 * working tree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Submodule implements KeyedEntry {
    @NotNull
    private final String name;
    private final FsPath key;
    private final String url;
    /**
     * True when the repository config has a section for this submodule; isInitialized reports it.
     */
    private final boolean inConfig;
    private final boolean active;
    /**
     * URL from the repository config, kept apart from url, which comes from the modules file and
     * is null for config-only entries.
     */
    private final String configUrl;
    private final String ignore;
    private final String update;
    /**
     * Null when unknown; otherwise true when the nested head differs from the commit recorded in
     * the index.
     */
    private final Boolean changed;

    public Submodule(@NotNull String name, FsPath key, String url, boolean inConfig, boolean active, String configUrl, String ignore, String update, Boolean changed) {
        this.name = name;
        this.key = key;
        this.url = url;
        this.inConfig = inConfig;
        this.active = active;
        this.configUrl = configUrl;
        this.ignore = ignore;
        this.update = update;
        this.changed = changed;
    }

    @Override
    public FsPath getKey() {
        return key;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @NotNull
    String getName() {
        String name = this.name;
        return name;
    }

    public boolean isInitialized() {
        return inConfig;
    }

    public boolean isActive() {
        return active;
    }

    @Nullable
    public String getIgnore() {
        return ignore;
    }

    @Nullable
    public String getUpdate() {
        return update;
    }

    public Boolean getChanged() {
        return changed;
    }

    @Nullable
    public String getConfigUrl() {
        return configUrl;
    }
}
