/*
 * Counts runs into a shared array slot; run is synchronized so DeadlockWatchdog reads the count
 * under the same lock.
 */
package norterex;

class CounterRunnable implements Runnable {
    final int[] result;
    CounterRunnable(DeadlockWatchdog outer, int[] result) {
        this.result = result;
    }
    @Override
    public synchronized void run() {
        result[0]++;
    }
}
