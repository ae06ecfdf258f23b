/*
 * Formats counts as short signed labels, and any count above 99 is capped: 5 gives "+5" or "-5",
 * and 100 gives ">99" or "<99".
 */
package norterex;

public class CountFormatter {
    public static String formatPositive(int count) {
        return count > 99 ? ">99" : "+" + count;
    }

    public static String formatNegative(int count) {
        return count > 99 ? "<99" : "-" + count;
    }
}
