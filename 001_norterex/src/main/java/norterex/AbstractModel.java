/*
 * Base model tied to a ModelId whose path, key and file reference are fixed at FsPath.ROOT. It
 * always reports itself clean and has no display name. Only the repository and status answers come
 * from the id's source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractModel implements Model, StatusHolder {
    private final ModelId id;

    protected AbstractModel(@NotNull ModelId id) {
        this.id = id;
    }

    @Override
    public final boolean isClean() {
        return true;
    }

    @Override
    public final TaskContext getStatus() {
        // A new event object is built on every call, so two results are never the same instance
        // and must not be compared by identity.
        return new ChangedEvent(this.id.getSource(), FsPath.ROOT);
    }

    @Override
    @NotNull
    public final FsPath getFileRef() {
        FsPath result = FsPath.ROOT;
        return result;
    }

    @Override
    public final FsPath getKey() {
        return FsPath.ROOT;
    }

    @Override
    @Nullable
    public final String getDisplayName() {
        return null;
    }

    @Override
    @NotNull
    public final FsPath getPath() {
        FsPath result = FsPath.ROOT;
        return result;
    }

    @Override
    @NotNull
    public RepoPaths getRepository() {
        RepoPaths result = this.id.getSource();
        return result;
    }

    public final FsPath getPath2() {
        return FsPath.ROOT;
    }

    @NotNull
    public final ModelId getId() {
        ModelId result = this.id;
        return result;
    }
}
