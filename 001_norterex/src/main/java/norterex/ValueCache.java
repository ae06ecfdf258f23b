/*
 * Maps commit nodes to values by node index in a chunked array, with a fallback loader for reads
 * of empty slots. get, take and getOrCompute all go through lookup. lookup rejects negative
 * indexes, can clear the slot it reads, and can compute and store a missing value. A null in a
 * slot means the slot is empty.
 */
package norterex;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValueCache<N extends CommitNode3, V> {
    // `loader` supplies a value for CommitNodes that have no stored value; its results are
    // never stored. Only ValueCache:get() consults `loader`; the other methods --like
    // `ValueCache:forEach()` or `ValueCache:transform()`-- see stored values only.

    @NotNull
    private final Function<? super N, ? extends V> loader;
    /**
     * Slot n holds the value of the node whose getIndex() is n; containsRange reserves the slots
     * for a range up front.
     */
    private final ChunkedArray store = new ChunkedArray(1000);

    public ValueCache() {
        // The default loader yields null, so get on an empty slot returns null.
        loader = (node) -> null;
    }

    public ValueCache(@NotNull Function<? super N, ? extends V> loader) {
        this.loader = loader;
    }

    public boolean containsRange(@NotNull NodeIndexRange source) {
        return store.reserveRange(source.getFirstIndex(), source.getLastIndex());
    }

    public V get(@NotNull final N node) {
        V value = lookup(node, null, false);
        if (value != null) {
            return value;
        }

        return loader.apply(node);
    }

    /**
     * Removes and returns the stored value without consulting the loader, so an empty slot gives
     * null.
     */
    @Nullable
    public V take(@NotNull final N node) {
        return lookup(node, null, true);
    }

    /**
     * A non-null computed value is stored; a null from compute is not stored and is returned as
     * null.
     */
    public V getOrCompute(@NotNull final N node, @NotNull Function<? super N, ? extends V> compute) {
        return lookup(node, compute, false);
    }

    @Nullable
    public V put(@NotNull final N node, @Nullable final V value) {
        return (V) store.setAt(node.getIndex(), value);
    }

    public void forEach(Consumer<? super V> action) {
        store.forEachValue(action);
    }

    public void transform(Function<? super V, ? extends V> transformer) {
        store.transformValues(transformer);
    }

    /**
     * Reports the store's capacity, not the number of stored values.
     */
    public int size() {
        return store.capacity();
    }

    void setLogger(Logger2 logger) {
        store.setListener(logger);
    }

    @Nullable
    private V lookup(
        @NotNull final N node,
        @Nullable Function<? super N, ? extends V> compute,
        boolean remove
    ) {
        // A removing lookup never computes a value
        Assertions.assertTrue(compute == null || !remove);

        final int n = node.getIndex();
        if (n < 0) {
            throw new LocalizedException("node.getIndex() >= 0 .2",
                    "node=" + node.getId()
                    + ";index=" + node.getIndex()
                    + ";missing=" + node.isMissing()
                    + ";initialized=" + node.hasParents());
        }
        V result = (V) store.getAt(n);
        // The slot is cleared only when it held a value, and that value is still returned.
        if (result != null && remove) {
            store.setAt(n, null);
        }

        if (result != null) {
            return result;
        }
        if (compute != null) {
            result = compute.apply(node);
        }
        if (result == null) {
            return null;
        }

        store.setAt(n, result);
        return result;
    }
}
