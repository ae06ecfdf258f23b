/*
 * Runs walks over roots drawn from a fixed set of object ids using a NodeCacheDelegate. create
 * merges the ref store's ids with the given set and fetches them all before building the walker.
 * createFrom wraps a set without fetching. processObjects checks that every root is in the held
 * set, then submits a task that walks from those roots. Each root goes to the processor with an
 * ObjectGroupView of its walk.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ObjectSetWalker {
    @NotNull
    private final Set objectIds;
    private final NodeCacheDelegate reader;

    public static ObjectSetWalker create(@NotNull Repository4 refStore, Set set, @NotNull NodeCacheDelegate reader, @NotNull RepositoryProvider2 repoSupplier) throws GitException {
        // The held set is the union of the ref ids and the extra ids.
        Set allObjects = CollectionUtils.union(new Collection[]{refStore.getIds(), set});
        reader.fetch(allObjects, repoSupplier, CommitProgressListener.NOOP);
        return new ObjectSetWalker(allObjects, reader);
    }

    public static ObjectSetWalker createFrom(@NotNull Set set, @NotNull NodeCacheDelegate reader) {
        return new ObjectSetWalker(set, reader);
    }

    private ObjectSetWalker(@NotNull Set objectIds, @NotNull NodeCacheDelegate reader) {
        this.objectIds = objectIds;
        this.reader = reader;
    }

    public void processObjects(@NotNull Set set, @NotNull GroupProcessor processor) throws GitException {
        // Passes whether every requested root is in the held set.
        NodeCache.assertWalkOnlyRoots(this.objectIds.containsAll(set));
        this.reader.submit(session -> this.reader.createReader(set,
                (root, walk) -> processor.process(root.getId(), root.getGeneration(), new ObjectGroupView(this, walk, root))));
    }
}
