/*
 * Holds one named configuration entry with an enabled flag, an attribute map, a path, and bare and
 * remote flags.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ConfigEntry {
    @NotNull
    private final String name;
    private final boolean enabled;
    @NotNull
    private final Map attributes;
    @NotNull
    private final String path;
    private final boolean bare;
    private final boolean remote;

    /**
     * The attributes are wrapped in an unmodifiable view, so changes made through the caller's own
     * map still show through it.
     */
    public ConfigEntry(@NotNull String name, boolean enabled, @NotNull Map attributes, @NotNull String path, boolean bare, boolean remote) {
        this.name = name;
        this.enabled = enabled;
        this.attributes = Collections.unmodifiableMap(attributes);
        this.path = path;
        this.bare = bare;
        this.remote = remote;
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals and leaves out attributes, so entries that
        // differ only in attributes hash alike.
        return Objects.hash(this.name, this.enabled, this.path, this.bare, this.remote);
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass means that an instance of a subclass never equals a plain
        // ConfigEntry.
        if (obj != null && obj.getClass() == this.getClass()) {
            ConfigEntry other = (ConfigEntry)obj;
            // The attribute map is not compared, so two entries that differ only in attributes
            // count as equal.
            return Objects.equals(this.name, other.name) && Objects.equals(this.enabled, other.enabled) && Objects.equals(this.path, other.path) && Objects.equals(this.bare, other.bare) && Objects.equals(this.remote, other.remote);
        } else {
            return false;
        }
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean getBare() {
        return this.bare;
    }

    @NotNull
    public Map getAttributes() {
        return this.attributes;
    }
}
