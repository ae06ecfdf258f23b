/*
 * Immutable record of one detected rename: the old and new paths, their blob ids, and the
 * similarity score that RenameFinder takes from the detector. toString shows only the two paths,
 * for example a.txt --> b.txt.
 */
package norterex;

public class RenamePair {
    private final String oldPath;
    private final Sha1Digest oldId;

    private final String newPath;
    private final Sha1Digest newId;

    private final int similarity;

    public RenamePair(final String _oldPath, final Sha1Digest _oldId, final String _newPath, final Sha1Digest _newId, final int _similarity) {
        oldPath = _oldPath;
        oldId = _oldId;
        newPath = _newPath;
        newId = _newId;
        similarity = _similarity;
    }

    @Override
    public String toString() {
        return oldPath + " --> " + newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public Sha1Digest getOldId() {
        return oldId;
    }

    public String getNewPath() {
        return newPath;
    }

    public Sha1Digest getNewId() {
        return newId;
    }

    public int getSimilarity() {
        return similarity;
    }
}
