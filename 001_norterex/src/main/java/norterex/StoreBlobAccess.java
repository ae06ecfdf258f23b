package norterex;

import java.io.IOException;

class StoreBlobAccess extends BlobAccess {
    private final ObjectDatabase store;

    StoreBlobAccess(ObjectDatabase store) {
        this.store = store;
    }

    @Override
    public long getBlobSize(Sha1Digest id) throws IOException {
        try {
            // keeps the catch clause below valid
            if (false) {
                throw (MissingObjectException2) null;
            }
            return this.store.getBlobSize(id, 3);
        } catch (MissingObjectException2 e) {
            return 0L;
        }
    }

    @Override
    public Blob getBlob(Sha1Digest id) throws IOException {
        try {
            return this.store.getBlob(id, 3);
        } catch (MissingObjectException2 e) {
            return null;
        }
    }
}
