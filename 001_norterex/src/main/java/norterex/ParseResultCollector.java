/*
 * Supplies a file's bytes at one commit and path to a stream consumer by reading them from the
 * commit's tree. A GitException from that read is stored in a holder shared with the caller and
 * rethrown as an IOException, so the interface's IOException-only signature is kept while the
 * original error stays available.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ParseResultCollector implements InputStreamSource {
    final FsPath path;
    final Commit2 commit;
    final GitRepository repository;

    final ObjectHolder<GitException> errorHolder;

    ParseResultCollector(FsPath path, Commit2 commit, GitRepository repository, ObjectHolder<GitException> errorHolder) {
        this.path = path;
        this.commit = commit;
        this.repository = repository;
        this.errorHolder = errorHolder;
    }

    @Override
    @Nullable
    public Object consumeWith(@NotNull StreamConsumer streamConsumer) throws IOException {
        try {
            return GitRepository.readFileOrFail(path, commit.getTree(), repository, ContentStreamSource.fromProcessor(streamConsumer));
        } catch (GitException e) {
            // The holder is filled before the rethrow, so DiffTask.parseLines can surface the
            // GitException even if the IOException is handled along the way.
            errorHolder.swapValue(e);
            throw new IOException(e);
        }
    }
}
