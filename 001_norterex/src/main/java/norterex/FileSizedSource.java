/*
 * Serves a file on disk as a sized source. Its length comes from PathUtils, and apply hands each
 * caller a new stream over the file.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class FileSizedSource implements SizedSource {
    private final Path path;

    public FileSizedSource(final Path path) {
        this.path = path;
    }

    @Override
    public long length() {
        return PathUtils.getSize(path);
    }

    @Override
    public Object apply(@NotNull final StreamReadCallback streamConsumer) throws GitException {
        // The buffered stream is closed when the callback returns, so the callback must not keep
        // it. Any IOException is rethrown as a GitException.
        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(path))) {
            return streamConsumer.consume(inputStream);
        } catch (IOException e) {
            throw new GitException(e);
        }
    }
}
