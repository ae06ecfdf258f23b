/*
 * Abstract read access to blobs by id. of wraps a content source in StoreBlobAccess, which turns a
 * missing object into size 0 or a null blob.
 */
package norterex;

import java.io.IOException;

public abstract class BlobAccess {
    public abstract long getBlobSize(Sha1Digest id) throws IOException;

    public abstract BlobContent getBlob(Sha1Digest id) throws IOException, MissingObjectException2;

    public static BlobAccess of(BlobContentSource db) {
        return new StoreBlobAccess(db);
    }
}
