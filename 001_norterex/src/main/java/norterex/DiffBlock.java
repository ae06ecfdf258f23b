package norterex;

/**
 * A diff result placed at its starting line on each side.
 */
public class DiffBlock {
    public final int leftStart;
    public final int rightStart;
    public final DiffResult3 diff;

    public DiffBlock(final int leftStart, final int rightStart, final DiffResult3 diff) {
        this.leftStart = leftStart;
        this.rightStart = rightStart;
        this.diff = diff;
    }
}
