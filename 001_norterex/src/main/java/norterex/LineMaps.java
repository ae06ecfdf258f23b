/*
 * Holds a comparison's change spans in order plus, for each side, an array that maps every line
 * index to the span covering it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

final class LineMaps {
    final List<ChangeSpan> lines;
    final ChangeSpan[] leftMap;
    final ChangeSpan[] rightMap;

    public LineMaps(int leftSize, int rightSize) {
        this.lines = new ArrayList<>();
        this.leftMap = new ChangeSpan[leftSize];
        this.rightMap = new ChangeSpan[rightSize];
    }
}
