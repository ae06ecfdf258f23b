/*
 * Finds the cells holding the maximum value inside an optional row and column window of a score
 * matrix. It also ends backtraces at zero scores or, when asked, at the window's top edge. Bounds
 * are given as indices shifted by one, so row 0 and column 0 of the matrix are not searched by
 * default.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BoundedCellSelector implements BacktraceStrategy {

    private final Integer minRow;
    private final Integer maxRow;
    private final Integer minCol;
    private final Integer maxCol;

    /**
     * When true, traceStep also ends any trace that reaches a row at or above minRow; it has no
     * effect if minRow is null.
     */
    private final boolean restrictToBounds;

    public BoundedCellSelector(
            @Nullable Integer minRow,
            @Nullable Integer maxRow,
            @Nullable Integer minCol,
            @Nullable Integer maxCol,
            boolean restrictToBounds
    ) {
        this.minRow = minRow;
        this.maxRow = maxRow;
        this.minCol = minCol;
        this.maxCol = maxCol;
        this.restrictToBounds = restrictToBounds;
    }


    @Override
    public List findRanges(int[][] matrix) {
        // Bounds are inclusive and shifted by one, so minRow = 2 starts the scan at matrix row 3;
        // a null bound falls back to row 1 or to the last row.
        var top = minRow == null ? 1 : minRow + 1;
        Assertions.assertTrue(1 <= top && top <= matrix.length);

        var bot = maxRow == null ? matrix.length - 1 : maxRow + 1;
        Assertions.assertTrue(0 <= bot && bot <= matrix.length);

        var left = minCol == null ? 1 : minCol + 1;
        Assertions.assertTrue(1 <= left && left <= matrix[0].length);

        var right = maxCol == null ? matrix[bot].length - 1 : maxCol + 1;
        Assertions.assertTrue(0 <= right && right <= matrix[0].length);

        List res = new ArrayList();
        var maxVal = Integer.MIN_VALUE;

        for (int i = top; i <= bot; i++) {
            for (int j = left; j <= right; j++) {
                var val = matrix[i][j];

                // Ties are kept in row-major order, and a strictly larger value clears the list.
                // maxVal starts at Integer.MIN_VALUE, so the first scanned cell always qualifies,
                // and a window with top past bot yields an empty list.
                if (val >= maxVal) {
                    if (val > maxVal) {
                        res.clear();
                    }

                    maxVal = val;
                    res.add(new IndexRange(i, j));
                }
            }
        }

        return res;
    }

    @Override
    public byte traceStep(int i, int j, int score, byte direction) {
        if (restrictToBounds && minRow != null) {
            // With minRow = 2, any i of 2 or less returns 0, the same result that a zero-score
            // cell gives.
            if (i <= minRow) {
                return 0;
            }
        }
        return score == 0 ? 0 : direction;
    }
}
