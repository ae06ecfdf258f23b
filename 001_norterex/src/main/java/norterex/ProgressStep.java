/*
 * Runs a Job as a background operation while a wizard page shows a WaitPanel as its progress view.
 * createContent must run before start, because onStart requires the built control when it sets the
 * wizard header. start resets the done flag and runs the job. onStop, run through
 * DisplayManager.syncExec with the wizard shell, acts once per run: it cancels the timer and
 * refreshes the page when closeOnSuccess is set.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressStep extends BackgroundOperation {

    private final Wizard wizard;
    private final boolean closeOnSuccess;
    private final WaitPanel resultView;
    private Control contentControl;
    /**
     * Guards onStop so that a second stop for the same run does nothing; start clears it.
     */
    private boolean done;
    private String title;
    private String message;

    public ProgressStep(@NotNull Wizard wizard, boolean cancelable, boolean closeOnSuccess, @NotNull Executor processRunner) {
        super(processRunner, new WidgetDispatcher(wizard));
        this.wizard = wizard;
        this.closeOnSuccess = closeOnSuccess;
        resultView = new WaitPanel(cancelable, true);
    }

    @Override
    @NotNull
    protected BackgroundProgress getProgress() {
        return resultView;
    }

    @Override
    protected void onStart() {
        // Checks that this runs on the SWT thread, since the header and focus calls below touch
        // widgets.
        DisplayManager.checkSwtThread();
        Assertions.requireNotNull(contentControl);
        wizard.setHeaderInfo(contentControl, title, message);
        setWizardEnabled(true);
        resultView.focusStopButton();
    }

    @Override
    protected void onStop() {
        DisplayManager.syncExec(() -> {
            if (done) {
                return;
            }

            done = true;
            cancelTimer();

            if (closeOnSuccess) {
                wizard.refreshPage();
            }
        }, wizard.getShell());
    }

    @Override
    public boolean isDisposed() {
        return wizard.isDisposed();
    }

    @Override
    protected void onBusyChanged(boolean busy) {
        setWizardEnabled(busy);
        wizard.getButtonBar().setBusy(busy);
    }

    /**
     * Places the wait panel in the last column of a default row of a new panel, built through the
     * wizard and kept for onStart.
     */
    public void createContent() {
        contentControl = wizard.createControl(parent -> {
            Composite output = WidgetFactory.createPanel((Composite) parent);
            Control panel = resultView.createControl(true, output);
            GridBuilder builder = GridBuilder.create(output);
            builder.addControl(panel, builder.addDefaultRow(), builder.lastColumnIndex(), Alignment.CENTER, Alignment.FILL);
            return output;
        });
    }

    public void start(String title, String message, Job job) {
        start(title, message, job, false);
    }

    public void start(String title, @Nullable String message, Job job, boolean longRunJob) {
        this.title = title;
        this.message = message;
        done = false;
        run(job, longRunJob);
    }

    private void setWizardEnabled(boolean enabled) {
        Shell shell = wizard.getShell();

        // Returns early when the shell is already in the wanted state, so focus moves only on a
        // real change to enabled.
        if (shell.isEnabled() == enabled) {
            return;
        }

        shell.setEnabled(enabled);

        if (enabled) {
            Control focusControl = wizard.getCurrentPage().getFocusControl();

            if (focusControl != null) {
                // Give focus back to the step's focus control once the shell is enabled again.
                focusControl.setFocus();
            }
        }
    }
}
