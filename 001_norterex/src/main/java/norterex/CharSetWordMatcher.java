/*
 * Groups letters, digits and a configured set of extra chars into words; every other char becomes
 * a one-char segment.
 */
package norterex;

import java.util.Arrays;

public final class CharSetWordMatcher extends AbstractWordFinder {
    private final char[] extraChars;

    /**
     * The given string's chars join letters and digits as word chars; its order does not matter.
     */
    public CharSetWordMatcher(String extraChars) { this.extraChars = extraChars.toCharArray(); }

    @Override protected boolean isWordChar(char c, char c0, boolean inWord) {
        if (!isAllowedChar(c)) return false;
        if (!isAllowedChar(c0)) return false;
        return inWord || isAllowedChar(c0);
    }

    @Override public String toString() {
        return "text-identifier (" + Arrays.toString(extraChars) + ")";
    }

    private boolean isAllowedChar(char c) {
        if (Character.isLetterOrDigit(c)) return true;
        // Each call scans extraChars linearly, so cost grows with the length of the given string.
        for (char c1 : extraChars) if (c == c1) return true;
        return false;
    }
}
