/*
 * Names the tree a file version comes from. It is either one of three shared constants without a
 * ref, or a commit instance named by the short form of its id. equals compares name and ref, so a
 * commit instance never equals a constant even if the names match. toString returns the name.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeLocation {
    public static final TreeLocation WORKING_TREE = new TreeLocation("wt", null);
    public static final TreeLocation INDEX = new TreeLocation("index", null);
    public static final TreeLocation HEAD = new TreeLocation("head", null);

    private final String name;
    private final @Nullable Sha1Digest ref;

    private TreeLocation(final @NotNull String name, final @Nullable Sha1Digest ref) {
        this.name = name;
        this.ref = ref;
    }

    public static TreeLocation forRef(final @NotNull Sha1Digest commitId) {
        return new TreeLocation(ObjectIds.toShortString(commitId), commitId);
    }

    @Override
    public int hashCode() {
        // A null ref adds 0, so a constant hashes to 31 times its name's hash.
        return (31 * name.hashCode()) + (ref != null ? ref.hashCode() : 0);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof TreeLocation)) {
            return false;
        }
        final TreeLocation other = (TreeLocation) o;
        return name.equals(other.name) && Objects.equals(ref, other.ref);
    }

    @Override
    public String toString() {
        return name;
    }

    public @Nullable Sha1Digest getRef() {
        return ref;
    }
}
