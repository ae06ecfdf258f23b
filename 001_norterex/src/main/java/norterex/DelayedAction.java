/*
 * One-shot UI timer that calls the owner's onStart once the delay has passed, unless it was
 * disarmed first.
 */
package norterex;

final class DelayedAction implements Runnable {

    private final int delayMs;
    private boolean armed;
    final BackgroundOperation owner;

    protected DelayedAction(BackgroundOperation owner, int delayMs) {
        this.owner = owner;
        this.armed = true;
        this.delayMs = delayMs;
    }

    @Override
    public synchronized void run() {
        DisplayManager.checkSwtThread();
        if (this.armed) {
            this.owner.onStart();
        }

    }

    /**
     * Only suppresses the onStart call; the scheduled run still happens, and arm never sets the
     * flag back.
     */
    protected void disarm() {
        DisplayManager.checkSwtThread();
        this.armed = false;
    }

    protected void arm() {
        DisplayManager.checkSwtThread();
        DisplayManager.timerExec(this.delayMs, this);
    }
}
