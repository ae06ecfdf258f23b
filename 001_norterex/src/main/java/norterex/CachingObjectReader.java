/*
 * Wraps another ObjectReader and memoizes its objects by id in an unbounded HashMap, counting hits
 * and misses for toString. A cached object is reused only when no type is expected or its type
 * matches the expected one. Otherwise the delegate is asked again and its result replaces the
 * entry.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CachingObjectReader implements ObjectReader {

    private final ObjectReader delegate;

    private final Map cache;

    private int hits;

    private int misses;

    public CachingObjectReader(@NotNull ObjectReader delegate) {
        this.cache = new HashMap();
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        return "count=" + this.cache.size() + ",hits=" + this.hits + ",misses=" + this.misses;
    }

    @Override
    @NotNull
    public GitObject read(@NotNull Sha1Digest id, @Nullable ObjectType expectedType) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
        GitObject obj = (GitObject) this.cache.get(id);
        // A type mismatch counts as a miss; if the delegate then throws, for example
        // UnexpectedTypeException, the old entry stays in the map.
        if (obj != null && (expectedType == null || obj.getType() == expectedType)) {
            this.hits++;
            return obj;
        } else {
            this.misses++;
            GitObject rc = this.delegate.read(id, expectedType);
            this.cache.put(id, rc);
            return rc;
        }
    }
}
