/*
 * Immutable record of one entry's status between index and tree. It holds either or both ids, the
 * entry kind, conflict detail, indexed and ignored flags, and two timestamps.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexNode {
    private final IndexStatus type;
    private final Sha1Digest indexId;
    private final Sha1Digest treeId;
    private final EntryKind nodeKind;
    private final ConflictType detail;
    private final boolean indexed;
    private final boolean ignored;
    private final long indexTime;
    private final long treeTime;

    public IndexNode(@NotNull IndexStatus type, @Nullable Sha1Digest indexId, @Nullable Sha1Digest treeId, @Nullable GitFileMode kind, @Nullable ConflictType detail, boolean indexed, boolean ignored, long indexTime, long treeTime) {
        // At least one id must be present, and ObjectIds.isDifferent must report the two ids as
        // different, or construction fails.
        Assertions.assertTrueStrict(indexId != null || treeId != null, "indexId != null || treeId != null");
        Assertions.assertTrueStrict(ObjectIds.isDifferent(indexId, treeId), "!canonical");
        this.type = type;
        this.indexId = indexId;
        this.treeId = treeId;
        // The file mode is reduced to an EntryKind, and a null mode leaves the kind null.
        this.nodeKind = kind != null ? EntryKind.of(kind) : null;
        this.detail = detail;
        this.indexed = indexed;
        this.ignored = ignored;
        this.indexTime = indexTime;
        this.treeTime = treeTime;
    }

    @Override
    public String toString() {
        return "type=" + this.type + " indexId=" + this.indexId + " treeId=" + this.treeId + " nodeKind=" + this.nodeKind;
    }

    @NotNull
    public IndexStatus getType() {
        return this.type;
    }

    @Nullable
    public EntryKind getNodeKind() {
        return this.nodeKind;
    }

    @Nullable
    public ConflictType getDetail() {
        return this.detail;
    }

    @NotNull
    public Sha1Digest getId(boolean preferIndex) {
        // Falls back to the other id when the preferred one is null. For example, preferIndex true
        // with only a tree id returns the tree id. The constructor's check means at least one id
        // exists, so the result is non-null.
        return preferIndex ? (this.indexId != null ? this.indexId : this.treeId) : (this.treeId != null ? this.treeId : this.indexId);
    }

    public boolean isIndexed() {
        return this.indexed;
    }

    public boolean isIgnored() {
        return this.ignored;
    }

    public long getTreeTime() {
        return this.treeTime;
    }
}
