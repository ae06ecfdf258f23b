package norterex;

/**
 * A matching line pair that splits two line ranges, by index on each side.
 */
final class SnakePoint {
    final int leftIndex;
    final int rightIndex;

    SnakePoint(int leftIndex, int rightIndex) {
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
    }
}
