/*
 * Batches flushes: each notification through dirtyNotifier restarts a 5000 ms delayed task, which
 * waits until markDirty has signalled the latch and then calls flush(true).
 */
package norterex;

public abstract class DebouncedFlusher {
    private final BooleanLatch dirty = new BooleanLatch(false);
    protected final SettingsDirtyListener dirtyNotifier;

    protected abstract void flush(boolean ui);

    protected DebouncedFlusher() {
        DelayedTask task = DelayedTask.createDelayed(5000L, () -> {
            this.dirty.await();
            this.flush(true);
        });
        this.dirtyNotifier = () -> task.restart();
    }

    protected void markDirty() {
        this.dirty.signal();
    }
}
