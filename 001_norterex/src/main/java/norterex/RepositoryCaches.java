/*
 * Bundles a commit node cache and a subtree cache into one package-private holder.
 */
package norterex;

class RepositoryCaches {
    final NodeCache commitCache;
    final SubtreeCache subtreeCache;

    public RepositoryCaches(final NodeCache commitCache, final SubtreeCache subtreeCache) {
        this.commitCache = commitCache;
        this.subtreeCache = subtreeCache;
    }
}
