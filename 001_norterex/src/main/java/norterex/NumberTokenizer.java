/*
 * Scans a string left to right and yields each maximal run of ASCII digits as a long in number,
 * with hasNumber telling whether a run was found. Non-digits between runs are skipped, and advance
 * moves to the next run. Example: "a12b3" gives 12, then 3, then hasNumber false.
 */
package norterex;

final class NumberTokenizer {

    // region Fields
    private final String string;
    private final int length;

    private int pos;

    long number;
    boolean hasNumber;
    // endregion

    // region Constructors
    NumberTokenizer(String string) {
        this.string = string;
        this.length = this.string.length();

        // Positions the tokenizer on the first number, so number and hasNumber are valid right
        // after construction.
        advance();
    }
    // endregion

    // region Publics
    final void advance() {
        number = 0;
        hasNumber = false;

        while (pos < length) {
            char c = string.charAt(pos++);
            boolean isDigit = c >= '0' && c <= '9';

            if (isDigit) {
                number = 10 * number + (c - '0');
                hasNumber = true;
            } else if (hasNumber) {
                break;
            }
        }
    }
    // endregion
}
