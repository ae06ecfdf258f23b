/*
 * Splits text into contiguous segments that cover all of it, using a subclass rule that decides
 * whether each char continues the word begun before it. find calls scan twice: first only to count
 * segments and reject texts over maxWords, then to fill arrays sized to that count.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractWordFinder implements WordFinder {
    protected abstract boolean isWordChar(char c1, char c0, boolean inWord);

    @Override public final @Nullable WordSegments find(@NotNull String text, int maxWords) {
        final int count = scan(text, null, null);
        if (count > maxWords) return null;
        var starts = new int[count];
        var ends = new int[count];
        scan(text, starts, ends);
        return new WordSegments(text, starts, ends);
    }

    // counts the segments; fills starts/ends only when they are given
    private int scan(String text, @Nullable int[] starts, @Nullable int[] ends) {
        int count = 0, wstart = 0;
        boolean inWord = false;
        for (int i = 1; i < text.length(); i++) {
            // A position right after a char accepted by isHighSurrogateAt never becomes a
            // boundary, so that pair stays in one segment.
            if (StringUtils.isHighSurrogateAt(text, i - 1)) continue;
            var c0 = text.charAt(i - 1);
            var c1 = text.charAt(i);
            inWord = isWordChar(c1, c0, inWord);
            if (!inWord) {
                // On "ab c" with the alpha-numeric rule, boundaries fall at 2 and 3, giving [0,2),
                // [2,3) and [3,4).
                count = addSegment(text, wstart, i, count, starts, ends);
                wstart = i;
            }
        }
        return addSegment(text, wstart, text.length(), count, starts, ends);
    }

    private static int addSegment(String text, int start, int end, int nw, @Nullable int[] starts, @Nullable int[] ends) {
        int len = end - start;
        // Empty text yields a zero-length final segment, which is dropped, so the count is 0.
        if (len <= 0) return nw;
        if (starts != null) {
            starts[nw] = start;
            ends[nw] = end;
        }
        return nw + 1;
    }
}
