package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored directory of a tool, chosen through {@link PathChooser}; backed by a {@link PrefsNode}.
 */
public final class ToolSettings {
    private final StringSetting path;

    public ToolSettings(@NotNull PrefsNode prefs) {
        // Stored under the key "path" of the given node.
        this.path = new StringSetting("path", prefs);
    }

    /**
     * Null when no directory was chosen yet.
     */
    @Nullable
    public Path getPath() {
        return PathUtils.toPathOrNull(this.path.getValue());
    }

    public void setPath(@NotNull Path path) {
        // Stored as the path's string form; getPath turns it back into a Path through
        // PathUtils.toPathOrNull.
        this.path.setValue(path.toString());
    }
}
