package norterex;

import java.util.Comparator;

/**
 * Orders object IDs by compareDigest; the raw compare casts both arguments to Sha1Digest.
 */
final class ObjectIdComparator implements Comparator {
    public int compareIds(Sha1Digest first, Sha1Digest second) {
        return first.compareDigest(second);
    }

    @Override
    public int compare(Object first, Object second) {
        return compareIds((Sha1Digest) first, (Sha1Digest) second);
    }
}
