package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Root with a working tree and an admin directory of its own, which may lie inside or outside the
 * working tree. Paths are relative to the working tree; those inside the admin directory are
 * reported relative to it.
 */
public class AdminDirRepositoryRoot extends RepositoryRoot {

    private final Path adminDir;

    public AdminDirRepositoryRoot(@NotNull final Path path, @NotNull final Path adminDir) {
        super(path);
        this.adminDir = adminDir;
    }

    @Override
    public boolean locate(@NotNull final FsPath path, @NotNull final PathInfo info) {
        // The path is made absolute under the working tree before either directory is checked.
        final Path absolute = FsPath.resolveChecked(this.path, path);
        // The admin directory is checked first, since it usually lies inside the working tree.
        final FsPath adminPath = PathConverter.relativize(this.adminDir, absolute);
        // A path inside the admin directory gets no working-tree path, even when the admin
        // directory lies inside the tree.
        if (adminPath != null) {
            info.set(null, adminPath, FsPath.ROOT);
            return true;
        }

        final FsPath repoPath = PathConverter.relativize(this.path, absolute);
        // A path outside both directories does not belong to this root.
        if (repoPath == null) {
            return false;
        }

        info.set(repoPath, null, FsPath.ROOT);
        return true;
    }

    @Override
    @Nullable
    public FsPath selectAdminPath(final List paths) {
        // Existing paths are chosen by the admin directory, not by the working tree.
        return ChangeDetector.findExistingPath(this.adminDir, paths);
    }
}
