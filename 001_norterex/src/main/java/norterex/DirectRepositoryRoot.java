package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Root whose admin directory lies directly inside it as .git; every path counts as a working tree
 * path, and admin paths are told apart by their .git segment.
 */
public class DirectRepositoryRoot extends RepositoryRoot {

    public DirectRepositoryRoot(@NotNull final Path path) {
        super(path);
    }

    @Override
    public boolean locate(@NotNull final FsPath path, @NotNull final PathInfo info) {
        // Always returns true, so every path counts as inside this root.
        info.set(path, null, FsPath.ROOT);
        return true;
    }

    @Override
    @Nullable
    public FsPath selectAdminPath(final List paths) {
        // The admin directory is the .git directory directly under this root.
        return ChangeDetector.findExistingPath(FsPath.resolveChecked(this.path, GitRepository.gitDirName), paths);
    }
}
