/*
 * Task queue listener that marks the owning controller's model as busy in the view state when
 * tasks start, and sets a wait text on the progress label. When tasks finish it completes the
 * label and clears the mark. Both callbacks first check the SWT thread. A start on a disposed
 * window or an already marked model does nothing, and a finish without a mark does nothing.
 */
package norterex;

class WaitIndicator implements TaskQueueListener {
    final WindowContext window;
    final RevisionViewModel viewState;
    final ProgressBase label;
    final RepoPanelController owner;

    WaitIndicator(RepoPanelController owner, WindowContext window, RevisionViewModel viewState, ProgressBase label) {
        this.owner = owner;
        this.window = window;
        this.viewState = viewState;
        this.label = label;
    }

    @Override
    public void start() {
        DisplayManager.checkSwtThread();
        if (this.window.isDisposed()) {
            return;
        }
        if (this.viewState.isMarked(this.owner.model)) {
            return;
        }
        this.viewState.setMarked(this.owner.model, true);
        this.label.setText("Please wait");
    }

    @Override
    public void finish() {
        DisplayManager.checkSwtThread();
        if (!this.viewState.isMarked(this.owner.model)) {
            return;
        }
        // The label is completed even when the window is already disposed; only the unmarking is
        // skipped in that case.
        this.label.done();
        if (this.window.isDisposed()) {
            return;
        }
        this.viewState.setMarked(this.owner.model, false);
    }
}
