package norterex;

import java.util.Comparator;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Common purpose Comparator implementations.</p>
 *
 * Orders objects by a string key taken from each one, with nulls placed by Comparators before
 * the natural comparison, optionally ignoring case.
 */
public final class Comparators implements Comparator {

    /**
     * Uses naturalCompare, which ignores case, with number runs compared by value.
     */
    public static final Comparator NATURAL_ORDER = (Comparator<String>) Comparators::naturalCompare;

    private final Function keyFunction;
    private final boolean ignoreCase;

    public static <T> Comparator<T> of(@NotNull Function<? super T, String> function) {
        if(function==null) {
            nullFailure(0);
        }
        return new Comparators(function, false);
    }

    public static <T> Comparator<T> of(@NotNull Function<? super T, String> function, boolean bool) {
        if(function==null) {
            nullFailure(1);
        }
        return new Comparators(function, bool);
    }

    private Comparators(@NotNull Function function, boolean bool) {
        if(function==null) {
            nullFailure(2);
        }
        this.keyFunction=function;
        this.ignoreCase=bool;
    }

    public int compare(Object obj1, Object obj2) {
        String value1=(String)this.keyFunction.apply(obj1);
        String value2=(String)this.keyFunction.apply(obj2);
        // Equal keys, including both null, return 0 early so the helpers below only ever see two
        // differing values.
        if(Objects.equals(value1, value2)) {
            return 0;
        }
        int result=Comparators.compareNullity((Object)value1, (Object)value2);
        // Nullity decides first; only when both keys are non-null does the natural, case-aware
        // comparison run.
        return result!=0 ? result : Comparators.naturalCompareIgnoreCase(value1, value2, this.ignoreCase);
    }

    /**
     * <p>Compares two nullable comparable objects according to the {@link Comparable} methods.</p>
     *
     * <p>{@code null} is always greater than any non-null object.</p>
     *
     * @param self   The first object to be compared
     * @param other  The second object to be compared
     * @return       The standard integer result of the comparison
     */
    public static int compareNullable(@Nullable Comparable self, @Nullable Comparable other) {
        if (self == null) {
            return other == null ? 0 : 1;
        }

        if (other == null) {
            return -1;
        }

        return self.compareTo(other);
    }

    /**
     * <p>Compares two nullable objects according to the supplied order.</p>
     *
     * @param self       The first object to be compared
     * @param other      The second object to be compared
     * @param comparator Comparator to use to compare the two objects.
     * @return           The standard integer result of the comparison
     */
    public static int compareWith(@Nullable Object self, @Nullable Object other, @NotNull Comparator comparator) {
        if (self == other) {
            return 0;
        }

        if (self == null) {
            return 1;
        }

        if (other == null) {
            return -1;
        }

        return comparator.compare(self, other);
    }

    /**
     * <p>Compares two ints according to the natural integer order.</p>
     *
     * @param self   The first int to be compared
     * @param other  The second int to be compared
     * @return       The standard integer result of the comparison, in the range (-1 .. 1)
     */
    public static int compareInts(int self, int other) {
        if (self == other) {
            return 0;
        }

        return self > other ? 1 : -1;
    }

    /**
     * <p>Compares two longs according to the natural integer order.</p>
     *
     * @param self   The first long to be compared
     * @param other  The second long to be compared
     * @return       The standard integer result of the comparison, in the range (-1 .. 1)
     */
    public static int compareLongs(long self, long other) {
        if (self == other) {
            return 0;
        }

        return self > other ? 1 : -1;
    }

    /**
     * <p>Compares two objects against null.</p>
     *
     * <p>{@code null} is always greater than any non-null object.</p>
     *
     * @param self    The first object to be compared
     * @param other   The second object to be compared
     * @return        The standard integer result of the comparison, in the range (-1 .. 1)
     */
    public static int compareNullity(@Nullable Object self, @Nullable Object other) {
        if (self == null) {
            return other == null ? 0 : 1;
        }

        if (other == null) {
            return -1;
        }

        return 0;
    }

    /**
     * <p>Inverts the supplied integer result of comparison if desired direction is descending.</p>
     *
     * @param cmp           integer result of comparison
     * @param reverseOrder  flag indicating whether descending order is desired
     * @return              Returns the integer value result of comparison,
     *                      optionally reversed (when {@code reverseOrder} is {@code true})
     */
    public static int applyDirection(int cmp, boolean reverseOrder) {
        return reverseOrder ? -cmp : cmp;
    }

    /**
     * <p>Compares two boolean values.</p>
     *
     * <p>{@code true} always precedes {@code false}.</p>
     *
     * @param self    The first boolean to be compared
     * @param other   The second boolean to be compared
     * @return        The standard integer result of the comparison, in the range (-1 .. 1)
     */
    public static int compareBooleans(boolean self, boolean other) {
        if (self == other) {
            return 0;
        }

        // true sorts before false: compareBooleans(true, false) is -1.
        return other ? 1 : -1;
    }

    /**
     * Compares two strings in the natural order, taking into account numeric sequences.
     *
     * @param s1 Object to be compared
     * @param s2 Object to be compared
     * @return the comparator value, negative if less, positive if greater
     */
    public static int naturalCompare(@NotNull String s1, @NotNull String s2) {
        return naturalCompareIgnoreCase(s1, s2, false);
    }

    /**
     * Compares two strings alphanumerically, taking into account numeric sequences,
     * with an option to invert the order of numeric sequences.
     *
     * @param s1 Object to be compared
     * @param s2 Object to be compared
     * @param invertNumbers whether the order of numeric sequences is inverted
     * @return the comparator value, negative if less, positive if greater
     */
    public static int naturalCompareIgnoreCase(@NotNull String s1, @NotNull String s2, boolean invertNumbers) {
        return naturalCompareFull(s1, s2, true, invertNumbers);
    }

    /**
     * <p>Compares two strings by the sequence of numbers they contain, ignoring all other characters.
     * A missing number counts as zero.</p>
     *
     * @param s1 Object to be compared
     * @param s2 Object to be compared
     * @return the comparator value, negative if less, positive if greater
     */
    public static int compareNumericAware(String s1, String s2) {
        NumberTokenizer t1 = new NumberTokenizer(s1);
        NumberTokenizer t2 = new NumberTokenizer(s2);

        while (t1.hasNumber || t2.hasNumber) {
            if (!t1.hasNumber) {
                if (t2.number != 0) return -1;
            } else if (!t2.hasNumber) {
                if (t1.number != 0) return 1;
            } else {
                int cmp = compareLongs(t1.number, t2.number);
                if (cmp != 0) return cmp;
            }

            t1.advance();
            t2.advance();
        }

        return 0;
    }

    /**
     * <p>Compares two dotted strings segment by segment.</p>
     *
     * <p>
     *     A shorter segment sorts first; segments of equal length
     *     are compared character by character.
     * </p>
     *
     * @param s1 Object to be compared
     * @param s2 Object to be compared
     * @return the comparator value, negative if less, positive if greater
     */
    public static int compareDotted(@NotNull String s1, @NotNull String s2) {
        int i = 0;

        // Compares segment by segment, for example "9.1" sorts before "10.0" because its first
        // segment is shorter (1 < 2).
        while (i < s1.length() || i < s2.length()) {
            int j1 = dotSegmentEnd(s1, i);
            int j2 = dotSegmentEnd(s2, i);

            if (j1 != j2) {
                // Compare by length if the dotted segments are of different length.
                return compareInts(j1, j2);
            }

            // Compare by character if the two segments are equally long.
            while (i < j1) {
                // The char difference can fall outside -1..1.
                int cmp = s1.charAt(i) - s2.charAt(i);

                if (cmp != 0) {
                    return cmp;
                }

                i++;
            }

            // Skips the dot; j1 equals j2 here, so one index serves both strings.
            i = j1 + 1;
        }

        return 0;
    }

    @Nullable
    public static Object minOf(Comparator comparator, Object... values) {
        Object min = null;

        for (Object candidate : values) {
            if (min == null) {
                min = candidate;
            } else if (candidate != null && comparator.compare(candidate, min) < 0) {
                min = candidate;
            }
        }

        return min;
    }

    // region Privates
    private static void nullFailure(int i) {
        String message=String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" });
        throw new IllegalArgumentException(message);
    }

    private static int naturalCompareFull(@NotNull String s1, @NotNull String s2, boolean caseInsensitive, boolean invertNumbers) {
        int cmp = 0;
        int length1 = s1.length();
        int length2 = s2.length();
        int lastInsensitiveCmp = 0;
        int lastNumberCmp = 0;
        int i1 = 0;
        int i2 = 0;

        while (i1 < length1 && i2 < length2) {
            char ch1 = s1.charAt(i1);
            char ch2 = s2.charAt(i2);
            boolean isDigit1 = isDigit(ch1);
            boolean isDigit2 = isDigit(ch2);

            // Digit runs are compared by numeric value. When the values are equal, the first
            // tieBreak seen decides only if nothing else differs.
            if (isDigit1 && isDigit2) {
                NumberRun run = new NumberRun(s1, s2, i1, i2);
                i1 = run.end1;
                i2 = run.end2;
                cmp = run.result;

                if (cmp == 0) {
                    if (lastNumberCmp == 0) {
                        lastNumberCmp = -run.tieBreak;

                        if (invertNumbers) {
                            lastNumberCmp = -lastNumberCmp;
                        }
                    }

                    continue;
                } else {
                    if (invertNumbers) {
                        cmp = -cmp;
                    }

                    break;
                }
            }

            if (ch1 == ch2) {
                i1++;
                i2++;
                continue;
            }

            cmp = compareInts(ch1, ch2);

            // A difference only in case is stored and used only if the rest of the strings match,
            // so "a" and "A" still give a stable nonzero order.
            if (caseInsensitive) {
                int insensitiveCmp = compareInts(Character.toLowerCase(ch1), Character.toLowerCase(ch2));

                if (insensitiveCmp != 0) {
                    cmp = insensitiveCmp;
                    break;
                } else {
                    if (lastInsensitiveCmp == 0) {
                        lastInsensitiveCmp = cmp;
                    }

                    i1++;
                    i2++;
                    continue;
                }
            }

            break;
        }

        // Fewer characters left means a shorter remainder, and that sorts first. After that, the
        // first case difference decides, and then the first number tie-break.
        if (cmp == 0) {
            int straightStrcmp = length1 - i1;
            int reverseStrcmp = length2 - i2;

            if (straightStrcmp != reverseStrcmp) {
                cmp = compareInts(straightStrcmp, reverseStrcmp);
            } else if (lastInsensitiveCmp != 0) {
                cmp = lastInsensitiveCmp;
            } else if (lastNumberCmp != 0) {
                cmp = lastNumberCmp;
            }
        }

        return cmp;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static int dotSegmentEnd(@NotNull String s, int start) {
        int j = s.indexOf('.', start);
        return j >= 0 ? j : s.length();
    }
    // endregion
}
