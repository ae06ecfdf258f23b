package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives every kind of entry that a ref walk yields, one callback per kind.
 */
interface RefVisitor {
    void visitLooseRef(@NotNull PackedRef ref);

    void visitRef(@NotNull PackedRef ref);

    void visitAlias(@NotNull RefAlias _alias);

    void visitName(@NotNull String name);
}
