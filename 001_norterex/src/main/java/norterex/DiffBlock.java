/*
 * Immutable placement of a LineBlocksDiffResult at left and right line offsets; DiffBlockApplier
 * writes its blocks starting at those offsets.
 */
package norterex;

public class DiffBlock {
    public final int leftStart;
    public final int rightStart;
    public final LineBlocksDiffResult diff;

    public DiffBlock(final int leftStart, final int rightStart, final LineBlocksDiffResult diff) {
        this.leftStart = leftStart;
        this.rightStart = rightStart;
        this.diff = diff;
    }
}
