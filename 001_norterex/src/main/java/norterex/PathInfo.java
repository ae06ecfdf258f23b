/*
 * Mutable out-parameter filled by RepositoryRoot.locate, telling whether a path lies in the
 * working tree or in the admin area.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathInfo {

    @Nullable
    FsPath repoPath;
    @Nullable
    FsPath adminPath;
    FsPath relativePath;

    public void set(@Nullable final FsPath first, @Nullable final FsPath second, @NotNull final FsPath relativePath) {
        // Exactly one of repoPath and adminPath must be non-null.
        Assertions.assertTrue(first == null ^ second == null);
        this.repoPath = first;
        this.adminPath = second;
        this.relativePath = relativePath;
    }
}
