package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured spell checker dictionary: its display name and the path of its .dic file (the
 * .aff file lies beside it).
 */
public final class SpellDictionaryEntry implements Named {

    /**
     * Null when the node lacks the name or the path.
     */
    @Nullable
    public static SpellDictionaryEntry fromSettings(@NotNull PrefsNode node) {
        final String name = node.getString("name", null);
        final String path = node.getString("path", null);
        if (name == null || path == null) {
            return null;
        }
        // A path string that does not convert gives null, just like a missing key, so the caller
        // skips the node.
        final Path file = PathUtils.toPathOrNull(path);
        if (file == null) {
            return null;
        }
        final SpellDictionaryEntry entry = new SpellDictionaryEntry();
        entry.setName(name);
        entry.setPath(file);
        return entry;
    }

    private String name;
    private Path path;

    /**
     * Uses the same keys that fromSettings reads back. The path is written in absolute form.
     */
    public void writeSettings(@NotNull PrefsNode node) {
        node.putString("name", name);
        node.putString("path", PathUtils.getAbsolutePath(path));
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    /**
     * Null on a new entry until setPath has run; getName behaves the same way.
     */
    public Path getPath() {
        return path;
    }

    public void setPath(@NotNull Path path) {
        this.path = path;
    }

}
