/*
 * Wraps another WordFinder and returns its segments over a lower-cased copy of the text. The
 * lower-casing keeps the text's length, so the delegate's indexes stay valid.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LowerCaseWordFinder implements WordFinder {
    private static final char[] lowerCaseMap;

    static {
        // One entry per char value, so lookup is a plain array index.
        lowerCaseMap = new char[1 << Character.SIZE];
        for (var i = '\0'; i < '\uFFFF'; i++) {
            // toLowerCase uses the default locale, so the table follows the locale set when the
            // class loads.
            final var s = new String(new char[]{i}).toLowerCase();
            final char[] chars = s.toCharArray();
            // A char whose lower-case form is not exactly one char maps to itself, which keeps
            // output length equal to input length.
            lowerCaseMap[i] = chars.length == 1 ? chars[0] : i;
        }
    }

    public static String toLowerCase2(String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = lowerCaseMap[chars[i]];
        }
        return new String(chars);
    }

    private final WordFinder delegate;

    public LowerCaseWordFinder(WordFinder delegate) { this.delegate = delegate; }

    @Override public @Nullable WordSegments find(@NotNull String text, int maxWords) {
        @Nullable var segments = delegate.find(text, maxWords);
        if (segments == null) return null;
        // Segments are found on the original text and only then attached to the lowered text;
        // remap asserts the lengths match.
        return WordSegments.remap(toLowerCase2(text), segments);
    }

    @Override public String toString() { return "to-lower-case (" + delegate + ")"; }
}
