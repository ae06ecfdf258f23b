package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Map from prefixes to refs.
 */
class RefMap {

    /**
     * Keyed by each ref's prefix; at most one ref per prefix, and the first ref put for a prefix
     * wins.
     */
    private final Map<FsPath, SubtreeEntry> refs = new HashMap<>();

    private RefMap() {
    }

    /**
     * Single-entry map holding only the given ref.
     */
    public static RefMap fromRef(@NotNull SubtreeEntry ref) {
        final RefMap result = new RefMap();
        RefMap.putRef(ref, result.refs);
        return result;
    }

    /**
     * Combine two refs. If their prefixes are identical, returns the first ref.
     */
    public static Object combineRefs(@NotNull SubtreeEntry a, @NotNull SubtreeEntry b, @NotNull long[] created) {
        // If prefixes are identical -> return the first one
        if (Objects.equals(a.getPrefix(), b.getPrefix())) {
            return a;
        }

        final RefMap result = new RefMap();
        // Counts only allocated maps; the early return above does not increment.
        created[0]++;   // Object creation
        putRef(a, result.refs);
        putRef(b, result.refs);

        return result;
    }

    /**
     * Merge two RefMaps. If their key sets are identical, returns the first map.
     */
    public static Object mergeMaps(@NotNull RefMap a, @NotNull RefMap b, @NotNull long[] created) {
        // if keysets are identical -> return the first map
        if (a.getKeys().equals(b.getKeys())) {
            return a;
        }

        final RefMap result = new RefMap();
        created[0]++; // Object creation

        // a is copied first, so for shared prefixes a's ref is kept.
        for (final FsPath key : a.refs.keySet()) {
            final SubtreeEntry ref = a.refs.get(key);
            putRef(ref, result.refs);
        }

        for (final FsPath key : b.refs.keySet()) {
            final SubtreeEntry ref = b.refs.get(key);
            putRef(ref, result.refs);
        }

        return result;
    }

    @NotNull
    public Set<FsPath> getKeys() {
        return Collections.unmodifiableSet(refs.keySet());
    }

    @Nullable
    public SubtreeEntry getRef(@Nullable FsPath key) {
        return refs.get(key);
    }

    /**
     * Inserts ref only when its prefix is absent; an existing entry is never replaced.
     */
    private static void putRef(@NotNull SubtreeEntry ref, Map<FsPath, SubtreeEntry> map) {
        final FsPath key = ref.getPrefix();
        map.compute(key, (BiFunction<FsPath, SubtreeEntry, SubtreeEntry>) (k, v) -> {
            if (v != null) {
                // Keep the existing contents
                return v;
            }

            // Insert the new ref
            return ref;
        });
    }

}
