/*
 * Makes one segment per char, except that a char flagged by isHighSurrogateAt and the char after
 * it form a single segment. Texts with no flagged char take a direct path; others are built into
 * oversized arrays and then trimmed.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CharacterWordFinder implements WordFinder {
    @Override public final @Nullable WordSegments find(@NotNull String text, int maxWords) {
        // maxWords is checked against the raw char count, before pairs merge: a 3-char text
        // holding one pair gives 2 segments, yet is rejected when maxWords is 2.
        final int count = text.length();
        if (count > maxWords) return null;
        int[] starts, ends;
        if (!hasCombiningMarks(text)) {
            starts = new int[count];
            ends = new int[count];
            for (int i = 0; i < starts.length; i++) {
                starts[i] = i;
                ends[i] = i + 1;
            }
        } else {
            var starts1 = new int[count];
            var ends1 = new int[count];
            var nw = 0;
            // For "a" followed by a pair: i=0 gives [0,1), i=1 gives [1,2), and i=2 widens it to
            // [1,3).
            for (int i = 0; i < text.length(); i++) {
                // a char following a high surrogate extends the previous segment
                if (i >= 1 && StringUtils.isHighSurrogateAt(text, i - 1)) {
                    // nw is at least 1 here, because index i-1 already started or extended a
                    // segment.
                    ends1[nw - 1] = i + 1;
                } else {
                    starts1[nw] = i;
                    ends1[nw++] = i + 1;
                }
            }
            // Trims to the segments actually made, which can be fewer than the char count.
            starts = Arrays.copyOf(starts1, nw);
            ends = Arrays.copyOf(ends1, nw);
        }

        return new WordSegments(text, starts, ends);
    }

    @Override public String toString() { return "character"; }

    /**
     * Returns at the first flagged char found.
     */
    private static boolean hasCombiningMarks(@NotNull String path) {
        for (int i = 0; i < path.length(); i++) {
            if (StringUtils.isHighSurrogateAt(path, i)) return true;
        }
        return false;
    }
}
