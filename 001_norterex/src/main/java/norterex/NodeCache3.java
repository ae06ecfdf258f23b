package norterex;

/**
 * Pairs a NodeCache with a SubtreeCache. Both fields are fixed at construction.
 */
class NodeCache3 {
    final NodeCache commitCache;
    final SubtreeCache subtreeCache;

    public NodeCache3(final NodeCache commitCache, final SubtreeCache subtreeCache) {
        this.commitCache = commitCache;
        this.subtreeCache = subtreeCache;
    }
}
