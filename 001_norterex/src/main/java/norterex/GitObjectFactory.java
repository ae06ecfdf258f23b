/*
 * Turns raw object content into GitObject instances. Commit, tree and tag content is held as a
 * byte array, while a blob may wrap either bytes or a stream source, and each blob receives the
 * factory's continuation action.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

class GitObjectFactory {

    private final int threshold;
    private final VoidAction continuationLink;

    /**
     * Integer.MAX_VALUE itself is already rejected, so the largest size that passes is 2147483646.
     */
    public static int checkSize(long size, Sha1Digest id) throws IOException {
        if (size >= Integer.MAX_VALUE) {
            throw new IOException("Object '" + id.toHexString() + "' is too large to be processed (size=" + size + ")");
        }
        return (int) size;
    }

    public GitObjectFactory(int threshold, VoidAction continuationLink) {
        this.threshold = threshold;
        this.continuationLink = continuationLink;
    }

    public int getThreshold() {

        return threshold;
    }

    /**
     * Any type other than these four, including null, ends in BugException; blobs built here get a
     * null stream source.
     */
    public GitObject createFromBytes(Sha1Digest id, ObjectType type, byte[] data) {
        if (type == ObjectType.commit) {
            return new RawObjectLoader(id, ObjectType.commit, data);
        } else if (type == ObjectType.tree) {
            return new RawObjectLoader(id, ObjectType.tree, data);
        } else if (type == ObjectType.tag) {
            return new RawObjectLoader(id, ObjectType.tag, data);
        } else if (type == ObjectType.blob) {
            return new BlobObject(id, (long) data.length, data, null, continuationLink);
        } else {
            throw new BugException();
        }
    }

    /**
     * Blobs keep just the source and declared size and read nothing here; other types are read
     * whole, with try-with-resources closing the stream, and their length comes from the bytes
     * read, not from size.
     */
    public GitObject createFromStream(Sha1Digest objectId, ObjectType objectType, StreamSource source, long size) throws IOException {
        if (objectType == ObjectType.blob) {
            return new BlobObject(objectId, size, null, source, continuationLink);
        } else if (size >= Integer.MAX_VALUE) {
            throw new IOException("Can't create non-blob object larger than Integer.MAX-VALUE");
        } else {
            final byte[] data;
            try (InputStream is = source.openStream()) {
                data = FileUtils2.readAllBytes(is);
            }
            return createFromBytes(objectId, objectType, data);
        }
    }

}
