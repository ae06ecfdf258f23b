package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeRef2 {
    /**
     * The fixed trees have no ref and differ only by name. Instances from forRef carry the commit
     * id.
     */
    public static final TreeRef2 WORKING_TREE = new TreeRef2("wt", null);
    public static final TreeRef2 INDEX = new TreeRef2("index", null);
    public static final TreeRef2 HEAD = new TreeRef2("head", null);

    private final String name;
    private final @Nullable Sha1Digest ref;

    private TreeRef2(final @NotNull String name, final @Nullable Sha1Digest ref) {
        this.name = name;
        this.ref = ref;
    }

    public static TreeRef2 forRef(final @NotNull Sha1Digest commitId) {
        // The name is only the short display form of the id. Equality also compares the full ref,
        // so two ids that share a short form stay unequal.
        return new TreeRef2(ObjectIds.toShortString(commitId), commitId);
    }

    @Override
    public int hashCode() {
        return (31 * name.hashCode()) + (ref != null ? ref.hashCode() : 0);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof TreeRef2)) {
            return false;
        }
        final TreeRef2 other = (TreeRef2) o;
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
