/*
 * Lets a backtrace choose its start cells from the score grid and filter the direction bits of
 * each step.
 */
package norterex;

import java.util.List;

public interface BacktraceStrategy {
    List<IndexRange> findRanges(int[][] maxima);
    byte traceStep(int i, int j, int score, byte direction);
}
