/*
 * Immutable holder of two SHA-1 ids, kept in the order they are passed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class IdPair {
    final Sha1Digest first;
    final Sha1Digest second;

    public IdPair(@NotNull Sha1Digest a, @NotNull Sha1Digest b) {
        this.first = a;
        this.second = b;
    }
}
