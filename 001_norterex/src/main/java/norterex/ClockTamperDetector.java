package norterex;

/**
 * Tracks the highest wall-clock time seen and exits the process when the clock jumps back past a
 * tolerance or beyond a ceiling.
 */
public class ClockTamperDetector {

    private static final Logger2 log = Log.getLogger("sc.system");

    /**
     * The latest time seen by {@link #checkClock}.
     */
    private static long lastTime;

    /**
     * The maximum allowed current time; see {@link #limitMaxTime}.
     */
    private static long maxTime = Long.MAX_VALUE;

    /**
     * Exits the application if the system clock moved back by more than 25 hours since the last check
     * or is beyond the maximum allowed time.
     *
     * @see #limitMaxTime
     */
    public static synchronized void checkClock() {
        long current = System.currentTimeMillis();

        // more than a day back
        if (current < lastTime - 25L * 3600 * 1000) {
            // The tolerance is 25 hours (90,000,000 ms): with lastTime 100,000,000, any current
            // below 10,000,000 exits. The logged difference is negative.
            log.warn("Backwards move (" + (current - lastTime) + ")");
            System.exit(0);
        }

        // beyond the maximum allowed time
        if (current > maxTime) {
            log.warn("Forwards move (" + (current - maxTime) + ")");
            System.exit(0);
        }

        // lastTime never decreases, so a small backward step within the tolerance does not move
        // the baseline.
        lastTime = Math.max(lastTime, current);
    }

    /**
     * Lowers the maximum allowed current time to the given time, if that is earlier.
     */
    public static synchronized void limitMaxTime(long time) {
        // Can only lower the ceiling; a later call with a later time has no effect.
        maxTime = Math.min(maxTime, time);
    }
}
