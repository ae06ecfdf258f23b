package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Maps keys through a function and remembers each result, so equal keys always map to the same
 * value object and the function runs once per key.
 */
final class MemoizingMapper<K, V> {
    private final Function<K, V> function;
    private final Map<K, V> results = new HashMap<>();

    MemoizingMapper(@NotNull Function<K, V> function) {
        this.function = function;
    }

    public V lookup(@NotNull K key) {
        // A null result is not stored, so the function runs again for that key on the next lookup.
        return this.results.computeIfAbsent(key, this.function);
    }
}
