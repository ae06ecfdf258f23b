/*
 * Identifies a tree by a commit id, by a commit ref, or by neither, the last being the INDEX
 * constant. equals and hashCode use both fields. toString and getDisplayName handle INDEX first
 * and then prefer the commit id over the ref.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git tree reference.
 */
public class TreeRef {
    public static final TreeRef DEFAULT_REF = new TreeRef(null, CommitRef3.HEAD);
    public static final TreeRef INDEX = new TreeRef(null, null);

    private final Sha1Digest commitId;
    private final CommitRef3 commitRef;

    public static TreeRef ofCommit(@NotNull Sha1Digest commitId) {
        return new TreeRef(commitId, null);
    }

    private TreeRef(@Nullable Sha1Digest commitId, @Nullable CommitRef3 commitRef) {
        this.commitId = commitId;
        this.commitRef = commitRef;
    }

    @Override
    public String toString() {
        // This is an identity check, so only the INDEX constant itself prints as "INDEX".
        if (this == INDEX) {
            return "INDEX";
        }
        StringBuilder s = new StringBuilder();
        s.append("CgTreeRef[");
        if (commitId != null) {
            s.append("commitId=");
            s.append(commitId.toHexString());
        } else if (commitRef != null) {
            s.append("commitRef=");
            s.append(commitRef.getFullName());
        }
        s.append(']');
        return s.toString();
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes, with a missing field counting as 0; this stays consistent with
        // equals, which compares both fields with Objects.equals.
        return (commitId != null ? commitId.hashCode() : 0) ^ (commitRef != null ? commitRef.hashCode() : 0);
    }

    @Override
    public boolean equals(Object x) {
        // This requires the exact class rather than instanceof, so an instance of a subclass never
        // equals a TreeRef.
        if (x == null || x.getClass() != TreeRef.class) {
            return false;
        }
        TreeRef x1 = (TreeRef) x;
        return Objects.equals(commitId, x1.commitId) && Objects.equals(commitRef, x1.commitRef);
    }

    /**
     * Commit ref, null for {@link #INDEX}
     */
    public CommitRef3 getCommitRef() {
        return commitRef;
    }

    /**
     * Commit id, null for {@link #INDEX}
     */
    public Sha1Digest getCommitId() {
        return commitId;
    }

    public String getDisplayName() {
        if (this == INDEX) {
            return "INDEX";
        }
        // DEFAULT_REF has only a ref, so it shows the ref's full name; objects made by ofCommit
        // show the hex id.
        if (commitId != null) {
            return commitId.toHexString();
        }
        if (commitRef != null) {
            return commitRef.getFullName();
        }
        // Reached only when both fields are null on an object that is not the INDEX constant
        // itself.
        return "unknown";
    }

}
