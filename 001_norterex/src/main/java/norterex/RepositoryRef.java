/*
 * Pairs a Commit2 with a CheckoutParams key built from the commit's id and a path. Equality, hash
 * code and string form all come from the key alone. Two instances with the same id and path are
 * therefore equal even if they hold different Commit2 objects, which suits them as set or map
 * keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class RepositoryRef {

    private final CheckoutParams key;
    private final Commit2 owner;

    public RepositoryRef(@NotNull Commit2 commitData, @NotNull FsPath path) {
        owner = commitData;
        // The key is built once here, and every later equals and hashCode call relies on it.
        key = new CheckoutParams(commitData.getId(), path);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof RepositoryRef revision) {
            return Objects.equals(key, revision.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key.toString();
    }

    @NotNull
    public CheckoutParams getKey() {
        CheckoutParams result = key;
        return result;
    }

    @NotNull
    public Commit2 getOwner() {
        Commit2 result = owner;
        return result;
    }

}
