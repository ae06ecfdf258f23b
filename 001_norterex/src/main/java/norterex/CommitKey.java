/*
 * Immutable key made of a FilePath, a CheckoutParams, an Integer index and a BlameKey, any of
 * which may be null. Equality compares the FilePath through FilePath.isSameLocation and the other
 * parts with Objects.equals. isSameExceptIndex applies the same test but skips the index.
 * ContentUpdater and OriginUpdater compare these keys to decide whether the work for a selection
 * is already done, and call isComplete before unwrapping the parts.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** A key for a line index of a file in a commit. */
public final class CommitKey {

    private final FilePath commit;
    private final CheckoutParams path;
    private final Integer index;
    private final BlameKey source;

    /** Returns true if the keys would be the same when ignoring the index. */
    public static boolean isSameExceptIndex( CommitKey a, CommitKey b ) {
        // Both arguments are read field by field, so neither may be null; two keys that differ
        // only in line index match here.
        return FilePath.isSameLocation(a.commit, b.commit) &&
            Objects.equals(a.path, b.path) &&
            Objects.equals(a.source, b.source);
    }

    public CommitKey( @Nullable FilePath commit, @Nullable CheckoutParams path, @Nullable Integer index,
        @Nullable BlameKey source ) {
        this.commit = commit;
        this.path = path;
        this.index = index;
        this.source = source;
    }

    @Override
    public String toString() {
        // Null parts print as "null"; for example, a key with only index 5 set gives "nullnull:5".
        return "" + commit + path + ":" + index;
    }

    @Override
    public boolean equals( Object obj ) {
        // Null or an object of any other class yields false before the cast below.
        if ( obj == null || obj.getClass() != getClass() ) {
            return false;
        }
        CommitKey param = (CommitKey)obj;
        return FilePath.isSameLocation(commit, param.commit) && Objects.equals(path, param.path) &&
            Objects.equals(index, param.index) && Objects.equals(source, param.source);
    }

    @Override
    public int hashCode() {
        // XOR keeps the hash consistent with equals, assuming isSameLocation agrees with
        // FilePath.hashCode.
        return (commit != null ? commit.hashCode() : 0) ^
            (path != null ? path.hashCode() : 0) ^
            (index != null ? index.hashCode() : 0) ^
            (source != null ? source.hashCode() : 0);
    }

    @Nullable
    public FilePath getCommit() {
        return commit;
    }

    @Nullable
    public CheckoutParams getPath() {
        return path;
    }

    @Nullable
    public Integer getIndex() {
        return index;
    }

    @Nullable
    public BlameKey getSource() {
        return source;
    }

    public boolean isComplete() {
        // True only when all four parts are set; callers check this before using requireNotNull on
        // the commit and the index.
        return commit != null && path != null && index != null && source != null;
    }
}
