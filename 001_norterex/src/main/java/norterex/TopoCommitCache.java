/*
 * Caches commits by digest, creating each one through an InfoFactory the first time it is
 * requested. update must run before getInfo, which otherwise throws BugException. update also
 * empties the cache when the repository's shallow commits change or the caller asks for a reset.
 * Null results are stored as well, so with noCacheUpdate set a repeated miss is answered from the
 * cache.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopoCommitCache {
    private static final Logger2 LOG = Log.getLogger("norterex.core.commit");

    public static TopoCommitCache create() {
        return new TopoCommitCache();
    }

    private final Map topoCache = new HashMap<>();
    private boolean initialized;
    private Set shallowCommits = new HashSet<>();

    private TopoCommitCache() {
    }

    public void update(@NotNull GitRepository gitRepository, boolean resetShaDependentData) {
        initialized = true;
        Set newShallowCommits = gitRepository.getShallowCommits();
        if (!shallowCommits.equals(newShallowCommits) || resetShaDependentData) {
            LOG.warn("Shallow commits have changed, resetting topo commit cache.");
            topoCache.clear();
        }
        // Keeps its own copy of the set for the next comparison.
        shallowCommits = new HashSet<>(newShallowCommits);
    }

    @Nullable
    Commit2 getInfo(@NotNull Sha1Digest id, @NotNull InfoFactory factory, boolean noCacheUpdate)
            throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
        if (!initialized) {
            throw new BugException();
        }
        Commit2 ret = (Commit2) topoCache.get(id);
        if (ret == null) {
            // A stored null is returned as is only when noCacheUpdate is set; otherwise the
            // factory is asked again. An absent id is always created and stored, whatever the flag
            // says.
            if (topoCache.containsKey(id) && noCacheUpdate) {
                return null;
            }
            ret = factory.createInfo(id);
            topoCache.put(id, ret);
        }
        return ret;
    }

    public int size() {
        return topoCache.size();
    }
}
