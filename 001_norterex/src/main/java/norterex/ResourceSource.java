/*
 * Serves a repository blob, found by its SHA-1 digest in the scanner's index, as a sized source.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class ResourceSource implements SizedSource {
    final Sha1Digest provider;
    final WorkTreeStatusScanner context;

    ResourceSource(final WorkTreeStatusScanner context, final Sha1Digest digest1) {
        this.context = context;
        this.provider = digest1;
    }

    @Override
    public long length() throws IOException {
        // The length is found by reading the whole blob through FileUtils2::countBytes. A
        // GitException is wrapped in an IOException to match the declared throws clause.
        try {
            return (Long) GitRepository.readBlobNonNull(context.index, provider,
                    ContentStreamSource.fromReader(FileUtils2::countBytes));
        } catch (GitException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Object apply(@NotNull final StreamReadCallback streamConsumer) throws GitException {
        // The blob's stream goes straight to the caller's callback, with no conversion.
        return GitRepository.readBlobNonNull(context.index, provider, streamConsumer);
    }
}
