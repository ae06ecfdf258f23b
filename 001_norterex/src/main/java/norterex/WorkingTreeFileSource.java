/*
 * Content source that keeps a cat filter, a working tree path and a repository, and reads only
 * when apply is called.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkingTreeFileSource implements ContentStreamSource {
    final GitCatFilter rc;
    final Path path;
    final FsPath repository;

    WorkingTreeFileSource(
        GitCatFilter rc, Path path, FsPath repository
    ) {
        this.rc = rc;
        this.path = path;
        this.repository = repository;
    }

    @Override
    public @Nullable Object apply(@NotNull StreamReadCallback consumer) throws GitException {
        // Each call reads again through the cat filter with the flag set to true, and passes its
        // result back to the caller.
        return rc.readFileContent(path, repository, true, consumer);
    }
}
