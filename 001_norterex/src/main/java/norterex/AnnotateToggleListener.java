/*
 * Activates the owner window's line selection while its task queue runs and deactivates it when
 * the queue finishes. Windows that are already disposed are skipped, and both callbacks must run
 * on the SWT thread.
 */
package norterex;

class AnnotateToggleListener implements TaskQueueListener {

    AnnotateToggleListener(AnnotateWindow owner) {
        this.owner = owner;
    }

    @Override
    public void start() {
        DisplayManager.checkSwtThread();
        if (!this.owner.isDisposed()) {
            this.owner.lineSelection.setActive(true);
        }
    }

    @Override
    public void finish() {
        DisplayManager.checkSwtThread();
        if (!this.owner.isDisposed()) {
            this.owner.lineSelection.setActive(false);
        }
    }

    final AnnotateWindow owner;
}
