/*
 * Refreshes a wizard page in the background with no visible progress. NullProgress is the progress
 * object, onStart and onStop do nothing, and the only UI effect is switching the enabled state of
 * the page control and the wizard button bar, while disposal follows the wizard window.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class BackgroundRefresh extends BackgroundOperation {

    private final Wizard window;
    private final BackgroundProgress progressReporter;
    private final WizardStep context;
    private ControlEnabler overlay;

    public BackgroundRefresh(@NotNull WizardStep context, @NotNull Wizard window, @NotNull Executor executor) {
        super(executor, new WidgetDispatcher(window));
        this.window = window;
        this.context = context;
        this.progressReporter = new NullProgress(this);
    }

    @Override
    public boolean isDisposed() {
        return this.window.isDisposed();
    }

    @Override
    @NotNull
    protected BackgroundProgress getProgress() {
        return this.progressReporter;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onBusyChanged(boolean busy) {
        // The ControlEnabler is built on the first call and reused for every later one.
        if (this.overlay == null) {
            this.overlay = new ControlEnabler(this.window.getPageControl(this.context));
        }

        this.overlay.setEnabled(busy);
        this.window.getButtonBar().setEnabled(busy);
    }

    /**
     * Always immediate, so no DelayedAction is ever created for a refresh.
     */
    public void run(@NotNull Job operation) {
        this.run(operation, true);
    }
}
