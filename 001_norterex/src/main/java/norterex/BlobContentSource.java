/*
 * Reads the size and content of blobs by object id, with a large-file byte limit on each call, and
 * can be closed.
 */
package norterex;

import java.io.IOException;

public interface BlobContentSource {
    long getSize(Sha1Digest blobId, int largeFilesBytesLimit) throws IOException;

    BlobContent openContent(Sha1Digest blobId, int largeFilesBytesLimit) throws IOException, MissingObjectException2;

    void close();
}
