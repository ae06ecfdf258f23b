package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cache key of a reworded message: the commit's tree and the tree of its first parent (null for a
 * root commit). Commits with equal trees share the generated message.
 */
final class TreeKey {
    @NotNull final Sha1Digest treeId;
    @Nullable final Sha1Digest baseTreeId;

    TreeKey(@NotNull Sha1Digest treeId, @Nullable Sha1Digest baseTreeId) {
        this.treeId = treeId;
        this.baseTreeId = baseTreeId;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TreeKey other)) {
            return false;
        }
        // baseTreeId may be null on both sides, so two root commits with equal trees are equal.
        return treeId.equals(other.treeId) && Objects.equals(baseTreeId, other.baseTreeId);
    }

    @Override public int hashCode() {
        // Consistent with equals: a null base tree hashes as 0.
        return 31 * treeId.hashCode() + Objects.hashCode(baseTreeId);
    }

    @Override public String toString() {
        // A root commit prints as "<tree>:null".
        return treeId + ":" + baseTreeId;
    }
}
