/*
 * Splits text into runs of letters and digits; each other char becomes a one-char segment.
 */
package norterex;

public final class AlphaNumericMatcher extends AbstractWordFinder {
    @Override protected boolean isWordChar(char c1, char c0, boolean inWord) {
        return (Character.isLetter(c0) || Character.isDigit(c0)) && (Character.isLetter(c1) || Character.isDigit(c1));
    }

    @Override public String toString() { return "alpha-numeric"; }
}
