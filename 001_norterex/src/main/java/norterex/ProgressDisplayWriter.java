/*
 * Writes progress figures and status text into a ProgressDisplay's shared fields while holding
 * that display's lock, then asks its notifier for an update outside the lock. progress and total
 * are set in one locked block, so a reader holding the lock never sees them out of step.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ProgressDisplayWriter implements ProgressSink {
    final ProgressDisplay owner;

    ProgressDisplayWriter(ProgressDisplay owner) {
        this.owner = owner;
    }

    @Override
    public void setProgress(long progress, long total) {
        Object lock = this.owner.lock;
        synchronized (lock) {
            this.owner.progress = progress;
            this.owner.total = total;
        }

        this.owner.notifier.requestUpdate();
    }

    @Override
    public void setText(@Nullable String text) {
        Object lock = this.owner.lock;
        synchronized (lock) {
            this.owner.text = text;
        }

        this.owner.notifier.requestUpdate();
    }
}
