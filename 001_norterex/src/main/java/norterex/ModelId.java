/*
 * Immutable identity of a model: its repository source, an optional parent id, the outer path and
 * a key relative to the outermost model. of makes a root id. child resolves a file under the
 * parent's source root and appends it to the parent's key, keeping the parent's path. common walks
 * up the parent chain. Equality uses the source root path, parent, path and key.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelId {
    private final RepoPaths source;
    private final ModelId parent;
    private final Path path;
    private final FsPath key;

    public static ModelId of(@NotNull RepoPaths model) {
        return new ModelId(model, null, model.getRootPath(), FsPath.ROOT);
    }

    public static ModelId child(@NotNull ModelId model, @NotNull FsPath file) {
        Path rootDir = model.source.getRootPath();
        // resolveChecked builds the child's root directory from the parent's root and the relative
        // file.
        Path modelRoot = FsPath.resolveChecked(rootDir, file);
        RepoPaths source1 = new FilePath(modelRoot);
        // The child inherits the parent's path and extends its key, so every id in one tree shares
        // the same path.
        return new ModelId(source1, model, model.path, model.key.append(file));
    }

    @NotNull
    public static ModelId common(@NotNull ModelId a, @NotNull ModelId b) {
        // Fails fast if the two keys cannot be resolved against each other.
        FsPath key = Assertions.requireNotNull(a.key.tryResolve(b.key));
        if (key.isRoot()) {
            // Reaching the root key is only valid when both arguments are the same instance.
            Assertions.assertTrue(a == b);
            return new ModelId(a.source, null, a.source.getRootPath(), FsPath.ROOT);
        } else {
            // Recurses on a's parent while b stays fixed, moving a up one level per call.
            ModelId parent = common(a.parent, b);
            return new ModelId(a.source, parent, parent.path, key);
        }
    }

    private ModelId(@NotNull RepoPaths source, @Nullable ModelId parent, @NotNull Path path, @NotNull FsPath key) {
        this.source = source;
        this.parent = parent;
        this.path = path;
        this.key = key;
    }

    @Override
    public String toString() {
        return this.source.getRootPath() + " [" + this.key + "]";
    }

    @Override
    public int hashCode() {
        // The parent is left out of the hash, but equal ids still hash alike because equals
        // compares every field used here.
        return this.source.getRootPath().hashCode() ^ this.path.hashCode() ^ this.key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == ModelId.class) {
            ModelId other = (ModelId) obj;
            return Objects.equals(this.source.getRootPath(), other.source.getRootPath()) && Objects.equals(this.parent, other.parent) && Objects.equals(this.path, other.path) && Objects.equals(this.key, other.key);
        } else {
            return false;
        }
    }

    @NotNull
    public FsPath getKey() {
        return this.key;
    }

    @NotNull
    public RepoPaths getSource() {
        return this.source;
    }

    @NotNull
    public Path getSourcePath() {
        Path result = this.source.getRootPath();
        return result;
    }

    @Nullable
    public ModelId getParent() {
        return this.parent;
    }

    @NotNull
    public Path getPath() {
        return this.path;
    }
}
