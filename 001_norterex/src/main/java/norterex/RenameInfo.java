/*
 * Value object describing one rename or copy, with old and new paths, old and new ids, and a
 * similarity score from 0 to 100. Equality compares all six fields, and the hash combines them
 * with XOR.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameInfo {
    private final FsPath oldPath;
    private final int similarity;
    private final boolean copy;
    @Nullable
    private final Sha1Digest oldId;
    @NotNull
    private final FsPath newPath;
    @Nullable
    private final Sha1Digest newId;

    public RenameInfo(@NotNull FsPath oldPath, @Nullable Sha1Digest oldId, @NotNull FsPath newPath, @Nullable Sha1Digest newId, int similarity, boolean copy) {
        // Scores outside 0 to 100 fail this check. For example, 101 or -1 is rejected.
        Assertions.assertTrue(0 <= similarity && similarity <= 100);
        this.oldPath = oldPath;
        this.oldId = oldId;
        this.newPath = newPath;
        this.newId = newId;
        this.similarity = similarity;
        this.copy = copy;
    }

    @Override
    public boolean equals(Object x) {
        if (x instanceof RenameInfo y) {
            // The ids may be null, so they are compared with Objects.equals.
            return Objects.equals(this.oldPath, y.oldPath) && this.similarity == y.similarity && this.copy == y.copy && Objects.equals(this.oldId, y.oldId) && Objects.equals(this.newPath, y.newPath) && Objects.equals(this.newId, y.newId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The paths are dereferenced directly here, while a null id hashes to 0 through
        // Objects.hashCode.
        return this.oldPath.hashCode() ^ this.similarity ^ (this.copy ? 1 : 0) ^ Objects.hashCode(this.oldId) ^ this.newPath.hashCode() ^ Objects.hashCode(this.newId);
    }

    @Override
    public String toString() {
        // Prints only the old path's string form, the score and the kind, for example "a.txt 87
        // (rename)".
        return this.oldPath + " " + this.similarity + " (" + (this.copy ? "copy" : "rename") + ")";
    }

    @NotNull
    public FsPath getOldPath() {
        return this.oldPath;
    }

    @Nullable
    public Sha1Digest getOldId() {
        return this.oldId;
    }

    @NotNull
    public FsPath getNewPath() {
        return this.newPath;
    }

    public int getSimilarity() {
        return this.similarity;
    }

    public boolean isCopy() {
        return this.copy;
    }
}
