package norterex;

/**
 * A matching line pair that splits two line ranges, by index on each side.
 */
final class Snake2 {
    /**
     * Indices into the left and right line ranges; nothing here checks them against those ranges.
     */
    final int leftIndex;
    final int rightIndex;

    Snake2(int leftIndex, int rightIndex) {
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
    }
}
