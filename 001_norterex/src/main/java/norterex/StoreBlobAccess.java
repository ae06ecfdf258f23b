/*
 * Reads blob sizes and content from a BlobContentSource. A missing object becomes size 0 or a null
 * blob rather than an exception.
 */
package norterex;

import java.io.IOException;

class StoreBlobAccess extends BlobAccess {
    private final BlobContentSource store;

    StoreBlobAccess(BlobContentSource store) {
        this.store = store;
    }

    @Override
    public long getBlobSize(Sha1Digest id) throws IOException {
        try {
            // keeps the catch clause below valid
            if (false) {
                throw (MissingObjectException2) null;
            }
            return this.store.getSize(id, 3);
        } catch (MissingObjectException2 e) {
            return 0L;
        }
    }

    @Override
    public BlobContent getBlob(Sha1Digest id) throws IOException {
        try {
            // Callers get null for a missing blob and must check for it before use.
            return this.store.openContent(id, 3);
        } catch (MissingObjectException2 e) {
            return null;
        }
    }
}
