/*
 * Holds one side's row range, put in order so that start never exceeds end whichever order the two
 * rows arrive in. countFlags adds up the two flags, which gives the number of buttons this side
 * needs.
 */
package norterex;

/**
 * A row range on one side of a connection.
 */
public final class StripeRange {
    public final boolean startsHere;
    public final boolean endsHere;
    public final int start;
    public final int end;
    public final Object payload;

    public StripeRange(boolean startsHere, boolean endsHere, int end, int begin, Object payload) {
        this.startsHere = startsHere;
        this.endsHere = endsHere;
        this.start = Math.min(end, begin);
        this.end = Math.max(end, begin);
        this.payload = payload;
    }

    int countFlags() {
        int count = 0;
        if (startsHere) {
            ++count;
        }
        if (endsHere) {
            ++count;
        }
        return count;
    }
}
