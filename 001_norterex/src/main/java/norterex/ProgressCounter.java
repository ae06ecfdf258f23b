/*
 * Throttled job that reports the shared counter's value to the owning populator's listener;
 * ModificationsPopulator increments the counter and requests the runs.
 */
package norterex;

class ProgressCounter extends ThrottledJob {
    final IntCounter counter;
    final ModificationsPopulator owner;

    ProgressCounter(ModificationsPopulator owner, int minDelay, boolean skipFirst, boolean delayedEnqueue, IntCounter counter) {
        super(minDelay, skipFirst, delayedEnqueue);
        this.owner = owner;
        this.counter = counter;
    }

    @Override
    protected void doRun() {
        owner.callback.onProgress(counter.getValue());
    }
}
