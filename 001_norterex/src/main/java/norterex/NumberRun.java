package norterex;

/**
 * Compares the two digit runs that start at the given positions of two strings by numeric value:
 * leading zeros are skipped, a longer remaining run is the greater number, and runs of equal
 * length compare digit by digit. tieBreak tells apart runs of equal value but different length
 * (leading zeros): it is the length of the first run minus the length of the second.
 */
final class NumberRun {

    // region Fields
    final int end1;
    final int end2;
    final int result;
    final int tieBreak;
    // endregion

    // region Constructors
    NumberRun(String s1, String s2, int start1, int start2) {
        // A start that is not on a digit gives an empty run, which compares as zero.
        this.end1 = runEnd(s1, start1);
        this.end2 = runEnd(s2, start2);

        int i1 = skipZeros(s1, start1, end1);
        int i2 = skipZeros(s2, start2, end2);

        // After zeros are skipped, the longer run is the larger number. Example: "0120" against
        // "99" compares lengths 3 and 2, so the result is positive.
        int cmp = Comparators.compareInts(end1 - i1, end2 - i2);

        // Equal remaining lengths keep i2 within end2, so the digits can be compared pairwise.
        while (cmp == 0 && i1 < end1) {
            cmp = Comparators.compareInts(s1.charAt(i1), s2.charAt(i2));
            i1++;
            i2++;
        }

        this.result = cmp;
        // Example: "007" against "7" gives result 0 and tieBreak 3 - 1 = 2.
        this.tieBreak = (end1 - start1) - (end2 - start2);
    }
    // endregion

    // region Privates
    private static int runEnd(String s, int start) {
        int i = start;

        while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            i++;
        }

        return i;
    }

    private static int skipZeros(String s, int start, int end) {
        int i = start;

        while (i < end && s.charAt(i) == '0') {
            i++;
        }

        return i;
    }
    // endregion
}
