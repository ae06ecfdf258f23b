package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UI state of the path chooser: the directory it showed last, so the next chooser opens there.
 */
public final class UiSettings {
    private final StringSetting lastDirectory;

    public UiSettings(@NotNull PrefsNode prefs) {
        // Stored under the key "lastDirectory" of the given node.
        this.lastDirectory = new StringSetting("lastDirectory", prefs);
    }

    @Nullable
    public Path getLastDirectory() {
        return PathUtils.toPathOrNull(this.lastDirectory.getValue());
    }

    public void setLastDirectory(@NotNull Path directory) {
        // Stored as the path's string form; getLastDirectory turns it back into a Path.
        this.lastDirectory.setValue(directory.toString());
    }
}
