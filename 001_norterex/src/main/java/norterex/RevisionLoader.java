package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the contents a file had in one revision from the repository. The repository tree is
 * opened for each read and closed again right after.
 */
final class RevisionLoader {
    private final RepositoryTreeFactory repositories;

    RevisionLoader(@NotNull RepositoryTreeFactory repositories) {
        this.repositories = repositories;
    }

    /**
     * Fails with a GitException when the file does not exist in the revision.
     */
    @NotNull
    public byte[] loadContent(@NotNull Path root, @NotNull TreeChecker checker, @NotNull Sha1Digest revision, @NotNull FsPath path) throws GitException {
        final Repository6 tree = this.repositories.open(root, checker);
        try {
            final GitRepository repository = tree.getHandle();
            final Commit2 commit = repository.readTree(revision);
            final Object content = GitRepository.readFile(path, commit, repository, stream -> {
                try {
                    return stream.readAllBytes();
                } catch (IOException e) {
                    throw new GitException(e);
                }
            });
            if (content == null) {
                throw new GitException(path + " does not exist in commit " + ObjectIds.toShortString(revision));
            }
            return (byte[]) content;
        } finally {
            this.repositories.close(tree);
        }
    }
}
