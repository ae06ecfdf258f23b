/*
 * Holds a text and parallel arrays of segment starts and ends, and walks the segments with a
 * TokenVisitor. Ends may be null, in which case each segment runs to the next start or to the end
 * of the text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WordSegments {
    private final String text;
    private final int[] starts;
    private final @Nullable int[] ends;

    public static WordSegments remap(String newText, WordSegments data) {
        // Only same-length text is accepted, so the index arrays still fit; they are shared, not
        // copied.
        Assertions.assertTrue(newText.length() == data.text.length());
        return new WordSegments(newText, data.starts, data.ends);
    }

    public WordSegments(@NotNull String text, @NotNull int[] starts, @Nullable int[] ends) {
        // Requires equal array lengths when ends is given; starts alone sets the count.
        Assertions.assertTrue(ends == null || starts.length == ends.length);
        this.text = text;
        this.starts = starts;
        this.ends = ends;
    }

    public int getStart(int i) { return starts[i]; }

    public void forEachToken(TokenVisitor out) {
        forEachToken(0, starts.length, out);
    }

    /**
     * from is inclusive and to exclusive, counted in segments, not chars.
     */
    public void forEachToken(int from, int to, TokenVisitor out) {
        for (int i = from; i < to; i++) {
            final int s = starts[i];
            // without explicit ends a segment reaches up to the next start
            final int e = ends != null
                ? ends[i]
                : (i < starts.length - 1 ? starts[i + 1] : text.length());
            // The visitor gets the segment index as its token argument, and a false return ends
            // the walk early.
            if (!out.token(text, i, s, e)) return;
        }
    }

    public int getCount() { return starts.length; }

    public String getText() { return text; }
}
