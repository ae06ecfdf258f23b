/*
 * Routes blob size and content reads for one change entry to the old or new side's BlobAccess. OLD
 * reads by the entry's old id and NEW by its new id.
 */
package norterex;

import java.io.IOException;

public final class BlobAccessPair {
    private final BlobAccess oldAccess;
    private final BlobAccess newAccess;


    public BlobAccessPair(BlobAccess oldAccess, BlobAccess newAccess) {
        this.oldAccess = oldAccess;
        this.newAccess = newAccess;
    }

    public long getBlobSize(ChangeSide side, FileEntry4 entry) throws IOException {
        switch (side) {
            case OLD -> {
                return this.oldAccess.getBlobSize(entry.oldId);
            }
            case NEW -> {
                return this.newAccess.getBlobSize(entry.newId);
            }
            // Any other ChangeSide constant is rejected instead of being read from either side. A
            // null side makes the switch throw NullPointerException before reaching this branch.
            default -> throw new IllegalArgumentException();
        }
    }

    public BlobContent getBlob(ChangeSide side, FileEntry4 entry) throws IOException, MissingObjectException2 {
        switch (side) {
            case OLD -> {
                return this.oldAccess.getBlob(entry.oldId);
            }
            case NEW -> {
                return this.newAccess.getBlob(entry.newId);
            }
            default -> throw new IllegalArgumentException();
        }
    }
}
