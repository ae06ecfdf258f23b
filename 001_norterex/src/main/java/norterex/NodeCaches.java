/*
 * Builds NodeCacheDelegate objects over the commit index that NodeCacheRegistry keeps for a
 * repository layout, and walks reachable commits through it. create fetches the repository's ids
 * plus any extra tips before returning, get returns a delegate without fetching, and visit calls
 * create and then runs a reader over the tips.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class NodeCaches {
  @NotNull
  public static NodeCacheDelegate create(@NotNull GitRepository repository) throws GitException {
    // With no extra tips, only the ids from Repository4.read are fetched.
    return create(repository, Set.of());
  }

  /**
   * The delegate over the shared cache entry of the repository layout, not yet fetched.
   */
  @NotNull
  public static NodeCacheDelegate get(@NotNull GitRepository repository) throws GitException {
    NodeCache cache = NodeCacheRegistry.getInstance().getCommitIndex(repository.getLayout());
    return new NodeCacheDelegate(cache, SubtreeWalker.forRepository(repository));
  }

  @NotNull
  public static NodeCacheDelegate create(@NotNull GitRepository repository, @NotNull Collection additionalTips) throws GitException {
    NodeCache cache = NodeCacheRegistry.getInstance().getCommitIndex(repository.getLayout());
    NodeCacheDelegate delegate = new NodeCacheDelegate(cache, SubtreeWalker.forRepository(repository));
    // Fetches the union of the repository's ids and the extra tips, with no progress reporting.
    delegate.fetch(CollectionUtils.union(new Collection[]{Repository4.read(repository, true).getIds(), additionalTips}), () -> repository, CommitProgressListener.NOOP);
    return delegate;
  }

  public static void visit(@NotNull GitRepository repository, @NotNull Collection tips, @NotNull ReachableHandler handler) throws GitException {
    NodeCacheDelegate cache = create(repository, tips);
    cache.createReader(tips, (node, walker) -> {
      ArrayList list = new ArrayList();
      // Collects each parent commit id into list, in the order forEachParent supplies them.
      walker.forEachParent(node, (commit, index, extra) -> {
        list.add(commit.getId());
        return true;
      });
      // The handler's boolean becomes the reader callback's result.
      return handler.process(node.getId(), list);
    });
  }
}
