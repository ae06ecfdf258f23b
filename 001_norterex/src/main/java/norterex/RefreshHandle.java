package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directories of the repository that a file Log window shows, registered with its
 * {@link RefreshController} once the log is loaded. A repository tab's model keeps it as its
 * {@link RepoPaths}, so the same object serves as the file monitor's roots.
 */
final class RefreshHandle implements RefreshRoots, RepoPaths {
    private final Path workingTreePath;
    @Nullable
    private final Path repositoryPath;
    @Nullable
    private final Path commonPath;

    private RefreshHandle(@NotNull Path workingTreePath, @Nullable Path repositoryPath, @Nullable Path commonPath) {
        this.workingTreePath = workingTreePath;
        this.repositoryPath = repositoryPath;
        this.commonPath = commonPath;
    }

    @NotNull
    static RefreshHandle create(@NotNull Repository6 repository) {
        Path workingTree = repository.getDirectory();
        Path gitDir = repository.getGitDir();
        Path commonDir = repository.getCommonDir();
        // A repository directory inside the working tree (the usual .git) is watched with the
        // working tree; the common directory only counts for a linked worktree.
        return new RefreshHandle(workingTree,
                gitDir.startsWith(workingTree) ? null : gitDir,
                commonDir.equals(gitDir) ? null : commonDir);
    }

    @NotNull
    @Override
    public Path getRootPath() {
        return this.workingTreePath;
    }

    @NotNull
    @Override
    public Path getWorkingTreePath() {
        return this.workingTreePath;
    }

    @Nullable
    @Override
    public Path getRepositoryPath() {
        return this.repositoryPath;
    }

    @Nullable
    @Override
    public Path getCommonPath() {
        return this.commonPath;
    }

    @NotNull
    @Override
    public Path toPath(@NotNull FsPath repoPath) throws InvalidFsPathException {
        return new FilePath(this.workingTreePath).toPath(repoPath);
    }

    @NotNull
    @Override
    public FsPath toRepoPath(@NotNull Path path) {
        return new FilePath(this.workingTreePath).toRepoPath(path);
    }

    @Override
    public String toString() {
        return this.workingTreePath.toString();
    }
}
