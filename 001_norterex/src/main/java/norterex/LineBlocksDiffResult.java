/*
 * Holds per-line lists of diff ranges for the left and right sides, one array slot per line.
 */
package norterex;

import java.util.List;

public class LineBlocksDiffResult {
    private final List[] leftBlocks;
    private final List[] rightBlocks;

    /**
     * Returns false at the first non-empty list on either side. A null slot would throw
     * NullPointerException.
     */
    public static boolean isEmpty(final LineBlocksDiffResult diffResult3) {
        for (final List list : diffResult3.leftBlocks) {
            if (list.size() > 0) {
                return false;
            }
        }
        for (final List list2 : diffResult3.rightBlocks) {
            if (list2.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public LineBlocksDiffResult(final List[] leftBlocks, final List[] rightBlocks) {
        this.leftBlocks = leftBlocks;
        this.rightBlocks = rightBlocks;
    }

    public List[] getLeftBlocks() {
        return this.leftBlocks;
    }

    public List[] getRightBlocks() {
        return this.rightBlocks;
    }
}
