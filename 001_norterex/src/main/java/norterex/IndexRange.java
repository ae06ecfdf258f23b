/*
 * Pair of ints; in DiffMatrix, start is the row and end the column of a backtrace's start cell.
 */
package norterex;

public class IndexRange {
    public final int start, end;
    protected IndexRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
