/*
 * Reads git config values for the settings panel from one WritableConfig. When that config is
 * null, a string reads as null, a boolean as false and tag grouping as an empty config, so a
 * missing file looks like an unset one.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

class ConfigFileBinding implements GitConfigSource {
    final WritableConfig repository;

    ConfigFileBinding(WritableConfig configFile) {
        this.repository = configFile;
    }

    @Override
    @Nullable
    public String getString(ConfigKey key) {
        return this.repository != null ? key.getValue(this.repository) : null;
    }

    @Override
    public boolean getBoolean(ConfigKey key) {
        return this.repository != null && key.getBooleanValue(this.repository);
    }

    @Override
    public TagGroupingConfig getTagGroupingConfig() {
        // The no-op runnable is passed to fromConfig as its callback, so reading the config here
        // triggers nothing else.
        return this.repository != null ? TagGroupingConfig.fromConfig(this.repository, () -> {}) : TagGroupingConfig.of(Collections.emptyList(), Collections.emptyList());
    }
}
