package norterex;

/**
 * The range of node indices that a node cache covers, from the first to the last index, both
 * inclusive; stores sized by it hold one slot per index.
 */
public class NodeIndexRange {
    private final int firstIndex;
    private final int lastIndex;

    public NodeIndexRange(int firstIndex, int lastIndex) {
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    public int getFirstIndex() {
        return this.firstIndex;
    }

    public int getLastIndex() {
        return this.lastIndex;
    }

    @Override
    public String toString() {
        return "[" + this.firstIndex + ".." + this.lastIndex + "]";
    }
}
