/*
 * Base class for a repository location: subclasses map paths into PathInfo and choose submodule
 * admin paths, while this class checks whether paths exist below the root directory.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryRoot {

    final Path path;

    public abstract boolean locate(@NotNull final FsPath path, @NotNull final PathInfo info);

    @Nullable
    public abstract FsPath selectAdminPath(final List paths);

    protected RepositoryRoot(@NotNull final Path path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path.toString();
    }

    public Path getPath() {
        return this.path;
    }

    public boolean exists(@NotNull final FsPath path) {
        // The root must be absolute when this is called; the constructor does not check it.
        Assertions.assertTrue(this.path.isAbsolute());

        return Files.exists(this.path.resolve(path.toRelativeString()));
    }
}
