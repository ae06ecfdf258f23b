/*
 * Plain Model built from a repository source, a key and a digest of options. The key serves as
 * file reference, key and path alike. The display name is the key's last name, or null at the
 * root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelSpec implements Model {
    private final RepoPaths source;
    private final FsPath key;
    @NotNull
    private final Sha1Digest options;

    public ModelSpec(@NotNull RepoPaths source, @NotNull FsPath key, @NotNull Sha1Digest options) {
        this.source = source;
        this.key = key;
        this.options = options;
    }

    @Override
    @NotNull
    public FsPath getFileRef() {
        return this.key;
    }

    @Override
    public FsPath getKey() {
        return this.key;
    }

    @Override
    @Nullable
    public String getDisplayName() {
        return this.key.isRoot() ? null : this.key.getName();
    }

    @Override
    @NotNull
    public FsPath getPath() {
        return this.key;
    }

    @Override
    @NotNull
    public RepoPaths getRepository() {
        return this.source;
    }

    @NotNull
    public Sha1Digest getOptions() {
        return this.options;
    }
}
