/*
 * Lower-cases strings through a lookup table filled once at class load from Character.toLowerCase,
 * and compares strings by their lower-cased chars.
 */
package norterex;

public class EscapeUtil {
    private static final char[] lowerCaseChars = new char[65536];

    static {
        for (char c = 0; c < Character.MAX_VALUE; c++) {
            lowerCaseChars[c] = Character.toLowerCase(c);
        }
    }

    public static String toLowerCase(String str) {
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = lowerCaseChars[charArray[i]];
        }
        return new String(charArray);
    }

    /**
     * Compares char by char after table lower-casing and returns the first difference; a shared
     * prefix is ordered by length, so "ab" sorts before "ABC", and "abc" against "ABD" is
     * negative.
     */
    public static int compareIgnoreCase(String str, String str2) {
        int min = Math.min(str.length(), str2.length());
        for (int i = 0; i < min; i++) {
            char c = lowerCaseChars[str.charAt(i)];
            char c2 = lowerCaseChars[str2.charAt(i)];
            if (c != c2) {
                int compare = Character.compare(c, c2);
                if (compare < 0) {
                    return compare;
                }
                if (compare > 0) {
                    return compare;
                }
            }
        }
        return Integer.compare(str.length(), str2.length());
    }
}
