/*
 * Applies edits from the git config panel to a WritableConfig. Strings are set or unset, booleans
 * are set, and tag-grouping settings go through TagGroupingConfig.saveTo with false as its last
 * argument. Each setter changes readFile; writeFile is only held so callers can compare the two or
 * reload.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigFileWriter implements GitConfigSink {
    final WritableConfig readFile;
    @NotNull
    final WritableConfig writeFile;

    public ConfigFileWriter(@NotNull WritableConfig readFile, @NotNull WritableConfig writeFile) {
        this.readFile = readFile;
        this.writeFile = writeFile;
    }

    @Override
    public void setString(ConfigKey key, @Nullable String value) {
        // A null value removes the entry instead of storing an empty string.
        if (value != null) {
            this.readFile.setValue(key.section, key.subsection, key.name, value);
        } else {
            this.readFile.unsetValue(key.section, key.subsection, key.name);
        }

    }

    @Override
    public void setBoolean(ConfigKey key, boolean value) {
        this.readFile.setEntry(key.section, key.subsection, key.name, value);
    }

    @Override
    public void setSettings(TagGroupingConfig settings) {
        TagGroupingConfig.saveTo(this.readFile, settings, false);
    }
}
