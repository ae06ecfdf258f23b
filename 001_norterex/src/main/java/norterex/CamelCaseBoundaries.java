package norterex;

public final class CamelCaseBoundaries extends AbstractWordFinder {
    /**
     * Letters and digits form words, and a lower-case letter followed by an upper-case one starts
     * a new word, e.g. "camelCase2" gives "camel" and "Case2".
     */
    @Override protected boolean isWordChar(char c1, char c0, boolean inWord) {
        // c0 is the character before c1; any other character ends the word.
        if (!Character.isLetterOrDigit(c0) || !Character.isLetterOrDigit(c1)) return false;
        // A digit after a lower-case letter stays in the word.
        return !(Character.isLowerCase(c0) && Character.isUpperCase(c1));
    }

    @Override public String toString() { return "camel-case"; }
}
