/*
 * Sorts review line comments with one shared stateless instance. It compares the values returned
 * by length() first and dates only on ties.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders line comments by line, then by date.
 */
class LineCommentComparator implements Comparator {
    public static final LineCommentComparator INSTANCE = new LineCommentComparator();

    private LineCommentComparator() {
    }

    public int compareComments(ReviewLineComment a, ReviewLineComment b) {
        int result = Comparators.compareInts(a.length(), b.length());
        if (result != 0) {
            return result;
        }

        return Comparators.compareNullable(a.getDate(), b.getDate());
    }

    @Override
    public int compare(Object a, Object b) {
        return compareComments((ReviewLineComment) a, (ReviewLineComment) b);
    }
}
