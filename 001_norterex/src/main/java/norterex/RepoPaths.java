/*
 * Converts between repository-relative FsPath values and file system Path values, and exposes the
 * repository's root Path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface RepoPaths {
    @NotNull
    Path getRootPath();

    @NotNull
    Path toPath(@NotNull FsPath repoPath) throws InvalidFsPathException;

    @NotNull
    FsPath toRepoPath(@NotNull Path path);
}
