/*
 * Computes Git blob object ids for working-tree content. hashSource reads a BlobHashSource and
 * uses its text and ident attributes, plus the content itself, to decide whether to normalize line
 * endings or collapse $Id keywords; it then hands the bytes to a ContentConsumer. hashWithCache
 * plugs hashStream in as that consumer, while hashEntry hashes a SizedSource with no conversion.
 * hashStream reuses one MessageDigest and one buffer for the whole instance, so calls must not
 * overlap.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitBlobHasher {
    private static final Logger2 LOG = Log.getLogger("norterex.status.index");
    private static final byte[] BLOB_PREFIX = GitRepository.blobTypeBytes();
    private static final byte[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private final MessageDigest digest;
    /**
     * Used twice in hashStream: first as scratch space for the length digits, filled from its end,
     * then as the read buffer, so the digits must be digested before the first read.
     */
    private final byte[] buffer;
    private final boolean expandKeywords;
    private final GitRepository utils;

    /**
     * Holds the source and result of the last hashWithCache call; the match is by path only, and a
     * null result is cached too.
     */
    @Nullable
    private BlobHashSource cachedSource;
    @Nullable
    private Sha1Digest cachedResult;

    public GitBlobHasher(GitRepository utils, boolean expandKeywords) {
        this.utils = utils;
        this.digest = GitRepository.newDigest();
        this.buffer = new byte[8092];
        this.expandKeywords = expandKeywords;
    }

    public boolean isExpandKeywords() {
        return expandKeywords;
    }

    /**
     * When source has the same path as the previous call, returns the cached result without
     * reading; expected is then ignored and contentOut receives nothing. Otherwise hashes through
     * hashSource with hashStream as consumer and caches the outcome, which is null when there is
     * no reader or the byte count differs from the declared length.
     */
    @Nullable
    public Sha1Digest hashWithCache(@NotNull BlobHashSource source, @NotNull final Sha1Digest expected, @NotNull Cancellable cancellable, @Nullable Logger2 logger,
                                    @Nullable ByteArrayOutputStream contentOut) throws IOException, GitException {

        if (cachedSource == null || !cachedSource.getPath().equals(source.getPath())) {
            final Cancellable finalCancellable = cancellable;
            Sha1Digest result = (Sha1Digest) hashSource(source, expected, cancellable, (contentIn, length) -> hashStream(contentIn, length, finalCancellable,
                    contentOut), logger);
            cachedSource = source;
            cachedResult = result;
        }

        return cachedResult;
    }

    /**
     * Hashes the entry's bytes exactly as stored, with no line-ending or keyword handling, and
     * uses the entry's own length for the header.
     */
    @Nullable
    public Sha1Digest hashEntry(@NotNull final SizedSource entry, @NotNull Cancellable cancellable, @Nullable ByteArrayOutputStream contentOut) throws IOException, GitException {
        final Cancellable finalCancellable = cancellable;
        long length = entry.length();
        return (Sha1Digest) entry.apply(ContentStreamSource.fromReader(contentIn -> hashStream(contentIn, length, finalCancellable, contentOut)));
    }

    @Nullable
    Object hashSource(@NotNull BlobHashSource source, @Nullable Sha1Digest expected, @NotNull Cancellable cancellable, @NotNull ContentConsumer action, @Nullable Logger2 logger) throws IOException, GitException {
        AttributeState textAttribute = source.getTextAttribute();
        boolean binaryAttribute = source.isBinaryAttribute();
        SizedSource entry = source.createReader(logger);
        if (entry == null) {
            LOG.warn("No more reader for " + source);
            return null;
        }
        // Because && binds tighter than ||, conversion applies when the text attribute is set or
        // keywords are expanded, provided it is not FALSE, and always when ident is on. For
        // example, a null attribute with expandKeywords false and no ident takes the raw branch.
        if ((textAttribute != null || expandKeywords) && textAttribute != AttributeState.FALSE || binaryAttribute) {
            boolean shouldBeText = textAttribute == AttributeState.TRUE;
            long length = entry.length();
            // Content over 65536 bytes without ident is streamed. It goes through
            // CrLfNormalizingSource when text is TRUE, or when the content is not binary and any
            // expected blob has no carriage return; otherwise it passes unchanged. For example, a
            // 100000-byte AUTO file whose expected blob contains '\r' is hashed as is. Everything
            // else gets a null converter and is buffered below.
            SizedSource converter = length > 65536 && !binaryAttribute
                    ? (shouldBeText || !isBinaryContent(entry) && (expected == null || !containsCarriageReturn(expected, cancellable))
                    ? new CrLfNormalizingSource(entry)
                    : entry)
                    : null;
            if (converter != null) {
                long convertedLength = converter.length();
                return converter.apply(ContentStreamSource.fromReader(contentIn -> action.consume(contentIn, convertedLength)));
            } else {
                // Small content, and any content with ident, is read fully into memory; limit
                // marks how many bytes of the backing array are valid.
                ByteBuffer data = (ByteBuffer) entry.apply((ContentStreamSource.fromReader(contentIn -> GitRepository.readStream(contentIn, (int) length))));
                byte[] bytes = data.array();
                int limit = data.limit();
                if (shouldBeText || !GitRepository.isBinaryPrefix(bytes, limit) && (expected == null || !containsCarriageReturn(expected, cancellable))) {
                    data = applyFilterToBuffer(bytes, limit);
                    bytes = data.array();
                    limit = data.limit();
                }

                // Collapsing runs after normalization, and the header length becomes the collapsed
                // size.
                if (binaryAttribute) {
                    bytes = collapseIdKeywords(bytes, limit);
                    limit = bytes.length;
                }

                return action.consume(new ByteArrayInputStream(bytes, 0, limit), limit);
            }
        } else {
            long length = entry.length();
            return entry.apply((ContentStreamSource.fromReader(contentIn -> action.consume(contentIn, length))));
        }
    }

    @Nullable
    public Sha1Digest hashStream(InputStream in, long length, Cancellable cancellable, @Nullable ByteArrayOutputStream contentOut) throws IOException, Cancellation {
        // Hashes in Git's object form: the blob type bytes, a space (32), the decimal length, a
        // zero byte, then the content, with contentOut receiving the same bytes. Throws
        // Cancellation when cancellation is seen after a chunk.
        this.digest.reset();
        updateDigest(BLOB_PREFIX, contentOut);
        updateDigestByte((byte) 32, contentOut);
        long i = length;
        if (i == 0) {
            updateDigestByte((byte) 48, contentOut);
        } else {
            int doneSize = buffer.length;
            int ii = doneSize;

            // Digits come out least significant first and are stored right to left. For length 407
            // the buffer ends in '4','0','7' and ii is buffer.length - 3. The loop leaves i at 0,
            // so i then counts the bytes read.
            do {
                try {
                    buffer[--ii] = DIGITS[(int) (i % 10)];
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new LocalizedException(length + " " + i + " " + ii);
                }
                i /= 10;
            } while (i > 0);

            updateDigestRange(buffer, ii, doneSize - ii, contentOut);
        }

        updateDigestByte((byte) 0, contentOut);

        while (true) {
            int read = in.read(buffer);
            if (read <= 0) {
                break;
            }
            updateDigestRange(buffer, 0, read, contentOut);
            i += read;
            if (cancellable.isCancelled()) {
                throw new Cancellation();
            }
        }

        // A count of bytes read that differs from the length already written into the header
        // yields null instead of an id.
        if (i != length) {
            return null;
        }
        return Sha1Digest.fromBytes(digest.digest());
    }

    private void updateDigest(byte[] bytes, @Nullable ByteArrayOutputStream contentOut) {
        updateDigestRange(bytes, 0, bytes.length, contentOut);
    }

    private void updateDigestRange(byte[] bytes, int offset, int length, @Nullable ByteArrayOutputStream contentOut) {
        digest.update(bytes, offset, length);
        if (contentOut != null) {
            contentOut.write(bytes, offset, length);
        }
    }

    private void updateDigestByte(byte b, @Nullable ByteArrayOutputStream contentOut) {
        digest.update(b);
        if (contentOut != null) {
            contentOut.write(b);
        }
    }

    private boolean isBinaryContent(@NotNull SizedSource entry) throws GitException {
        Boolean isBinary = (Boolean) entry.apply(GitRepository::isBinary);
        return isBinary;
    }

    private ByteBuffer applyFilterToBuffer(byte[] bytes, int limit) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        InputStream inputStream2 = wrapStream(inputStream);
        return GitRepository.readStream(inputStream2, limit);
    }

    /**
     * Replaces each expanded keyword that starts with the ASCII bytes '$', 'I', 'd' and runs to
     * the next '$' with its bare form, so "$Id: abc $" becomes "$Id$". Without a closing '$', the
     * bytes are copied unchanged.
     */
    private byte[] collapseIdKeywords(byte[] bytes, int limit) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int i = 0; i < limit; ++i) {
            byte b = bytes[i];
            out.write(b);
            if (i >= 2 && bytes[i - 2] == 36 && bytes[i - 1] == 73 && bytes[i] == 100) {
                int j;
                for (j = i; j < bytes.length && bytes[j] != 36; ++j) {
                    // intentionally empty
                }

                if (j != bytes.length) {
                    out.write(36);
                    i = j;
                }
            }
        }

        return out.toByteArray();
    }

    /**
     * Reads the stored blob through GitRepository.readBlob and stops at the first carriage return.
     * The reader returns null only when cancellation was already requested, which becomes a
     * Cancellation here.
     */
    private boolean containsCarriageReturn(Sha1Digest id, Cancellable cancellable) throws GitException {
        Boolean containsCarriageReturn = (Boolean) GitRepository.readBlob(utils, id, ContentStreamSource.fromReader(stream -> {
            if (cancellable.isCancelled()) {
                return null;
            } else {
                for (int b = stream.read(); b != -1; b = stream.read()) {
                    if (b == '\r') {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        }));
        if (containsCarriageReturn == null) {
            throw new Cancellation();
        } else {
            return containsCarriageReturn;
        }
    }

    private InputStream wrapStream(InputStream in) {
        return CrLfNormalizingSource.readBytes(in);
    }
}
