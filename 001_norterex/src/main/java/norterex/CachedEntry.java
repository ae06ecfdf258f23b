package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class CachedEntry extends IndexItem implements WorktreeEntry {

    @NotNull
    private final Sha1Digest key;
    @NotNull
    private final GitFileMode mode;

    /**
     * Constructs a new element for the Git Index.
     *
     * @param ctime raw path bytes
     * @param mtime raw key bytes, which decide the sort order
     * @param path  file path
     * @param key   file sha1
     * @param mode  file mode
     */
    public CachedEntry(byte[] ctime, byte[] mtime, @NotNull FsPath path, @NotNull Sha1Digest key, @NotNull GitFileMode mode) {
        super(ctime, mtime, path);
        this.key = key;
        this.mode = mode;
    }

    @Override
    @NotNull
    public Sha1Digest getEntry() {
        return key;
    }

    @Override
    @NotNull
    public GitFileMode getType() {
        return mode;
    }

    /**
     * Mode is compared by identity, so a mode equal by value but a different instance does not
     * match.
     */
    public boolean matches(@NotNull Sha1Digest key2, @NotNull GitFileMode mode2) {
        return Objects.equals(key, key2) && mode == mode2;
    }
}
