package norterex;

/**
 * Stops a command once the given number of milliseconds has passed since this checker was created.
 */
final class TimeoutChecker implements StopChecker {
    private final long deadline;

    TimeoutChecker(int timeoutMillis) {
        // The deadline is fixed at construction. A zero or negative timeout counts as stopped at
        // once.
        this.deadline = System.currentTimeMillis() + timeoutMillis;
    }

    @Override
    public boolean isStopped() {
        return System.currentTimeMillis() >= deadline;
    }
}
