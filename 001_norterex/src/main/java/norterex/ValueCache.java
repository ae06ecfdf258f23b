package norterex;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-node value store indexed by CommitNode index; null means no stored value, so null can't be
 * cached.
 */
public class ValueCache {
    // `loader` supplies a value for CommitNodes that have no stored value; its results are
    // never stored. Only ValueCache:get() consults `loader`; the other methods --like
    // `ValueCache:forEach()` or `ValueCache:transform()`-- see stored values only.

    @NotNull
    private final Function loader;
    private final ChunkedArray store = new ChunkedArray(1000);

    public ValueCache() {
        loader = (node) -> null;
    }

    public ValueCache(@NotNull Function loader) {
        this.loader = loader;
    }

    public boolean containsRange(@NotNull CommitSource4 source) {
        return store.reserveRange(source.getFirstIndex(), source.getLastIndex());
    }

    /**
     * Falls back to the loader when nothing is stored, without storing the loaded value.
     */
    public Object get(@NotNull final CommitNode3 node) {
        Object value = lookup(node, null, false);
        if (value != null) {
            return value;
        }

        return loader.apply(node);
    }

    /**
     * Returns the stored value and clears it; never consults the loader.
     */
    @Nullable
    public Object take(@NotNull final CommitNode3 node) {
        return lookup(node, null, true);
    }

    /**
     * A non-null computed value is stored; a null result leaves the slot empty and is recomputed
     * next time.
     */
    public Object getOrCompute(@NotNull final CommitNode3 node, @NotNull Function compute) {
        return lookup(node, compute, false);
    }

    @Nullable
    public Object put(@NotNull final CommitNode3 node, @Nullable final Object value) {
        return store.setAt(node.getIndex(), value);
    }

    public void forEach(Consumer action) {
        store.forEachValue(action);
    }

    public void transform(Function transformer) {
        store.transformValues(transformer);
    }

    /**
     * Reports the store's capacity, not the number of non-null entries.
     */
    public int size() {
        return store.capacity();
    }

    void setLogger(Logger2 logger) {
        store.setListener(logger);
    }

    @Nullable
    private Object lookup(
        @NotNull final CommitNode3 node,
        @Nullable Function compute,
        boolean remove
    ) {
        // A removing lookup never computes a value
        Assertions.assertTrue(compute == null || !remove);

        final int n = node.getIndex();
        // Negative indices cannot address the store, so the node's state is reported for
        // diagnosis.
        if (n < 0) {
            throw new LocalizedException("node.getIndex() >= 0 .2",
                    "node=" + node.getId()
                    + ";index=" + node.getIndex()
                    + ";missing=" + node.isMissing()
                    + ";initialized=" + node.hasParents());
        }
        Object result = store.getAt(n);
        // Clearing happens before returning, so a later lookup sees the slot as empty.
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
