package norterex;

/**
 * Pairs a NodeCache with a SubtreeCache. Both fields are fixed at construction.
 */
class NodeCache3 {
    final NodeCache key;
    final SubtreeCache value;

    public NodeCache3(final NodeCache key, final SubtreeCache value) {
        this.key = key;
        this.value = value;
    }
}
