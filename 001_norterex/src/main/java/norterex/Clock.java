/*
 * Returns a millisecond reading from System.nanoTime, which measures elapsed time rather than
 * wall-clock time.
 */
package norterex;

public class Clock {
    public static long currentMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
