/*
 * Wait panel that shows a message, an optional progress bar and an optional Stop button, and also
 * serves as the BackgroundProgress and cancel flag for a job. setProgress and setText store values
 * under the panel's lock and request a throttled run; doRun then copies them to the widgets on the
 * display thread. The Stop button raises the cancel flag, which the job reads through isRaised.
 * createControl must run before start, stop or any update, since these use the label and cursor it
 * creates.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WaitPanel extends ThrottledJob implements DisposalCondition, BackgroundProgress {

    @NotNull
    public static String getWaitMessage() {
        return UiStrings.ellipsizeSpaced("Please wait");
    }

    /**
     * Cancel flag read through isRaised, raised by the Stop button and cleared by stop.
     */
    private final ObservableFlag cancelable = new ObservableFlag();
    private final boolean showCancel;
    private final boolean showProgress;
    private CursorRequest cursor;
    private Label messageLabel;
    private ProgressPanel progressPanel;
    private Action stopAction;
    private Button stopButton;
    private TaskBarProgress listener;
    /**
     * Latest values from setProgress, guarded by the panel's lock and read by doRun.
     */
    private long progressValue;
    private long progressMax;
    private String message;

    public WaitPanel(boolean showCancel, boolean showProgress) {
        super(50, false, true);
        this.showCancel = showCancel;
        this.showProgress = showProgress;
    }

    @Override
    public boolean isDisposed() {
        // False until createControl has built the widgets; true once either of them is disposed.
        return this.progressPanel != null && this.progressPanel.isDisposed() || this.messageLabel != null && this.messageLabel.isDisposed();
    }

    @Override
    protected void doRun() {
        DisplayManager.syncExec(() -> {
            // Skips the update once the progress bar or the label is disposed.
            if (this.progressPanel == null || !this.progressPanel.isDisposed()) {
                if (!this.messageLabel.isDisposed()) {
                    synchronized (this) {
                        if (this.progressPanel != null) {
                            WidgetFactory.updateProgress(this.progressValue, this.progressMax, this.progressPanel);
                            if (this.listener != null) {
                                // A max of zero means there is no known total: setProgress(0, 0)
                                // makes the taskbar indeterminate, while setProgress(3, 10)
                                // reports 3 of 10. The taskbar is only updated when a progress bar
                                // exists.
                                if (this.progressMax > 0L) {
                                    this.listener.setProgressRatio(this.progressValue, this.progressMax);
                                } else {
                                    this.listener.setIndeterminate();
                                }
                            }
                        }

                        // A null message shows as empty text.
                        this.messageLabel.setText(StringUtils.nullToEmpty(this.message));
                    }

                }
            }
        });
    }

    @Override
    public void setProgress(long value, long max) {
        // Requires 0 <= value <= max; callers must keep to this range.
        Assertions.assertTrue(value >= 0L);
        Assertions.assertTrue(max >= 0L);
        Assertions.assertTrue(value <= max);
        synchronized (this) {
            this.progressValue = value;
            this.progressMax = max;
        }

        this.requestRun();
    }

    @Override
    public void setText(String s) {
        synchronized (this) {
            this.message = s;
        }

        this.request(true);
    }

    @Override
    public boolean isRaised() {
        return this.cancelable.isRaised();
    }

    @Override
    public void setRequested(final boolean requested) {
        // The flag changes at once; enabling the Stop action and focusing its button go through
        // the display thread.
        this.cancelable.setRequested(requested);
        DisplayManager.syncExec(() -> {
            if (this.stopAction != null) {
                this.stopAction.setEnabled(requested);
            }

        });
        this.focusStopButton();
    }

    @Override
    public void start() {
        // Resets the label to the wait message and the bar to 0 of 0, then shows the busy cursor.
        this.message = getWaitMessage();
        this.messageLabel.setText(this.message);
        if (this.progressPanel != null) {
            this.progressPanel.setProgress(0L, 0L);
        }

        this.cursor.setActive(true);
    }

    @Override
    public void stop() {
        // Clears any cancel request so the next run starts without one.
        this.cancelable.reset();
        this.cursor.setActive(false);
    }

    public void runIfDirty() {
        synchronized (this) {
            this.cancelable.raise();
        }
    }

    public Button getStopButton() {
        return this.stopButton;
    }

    public Control createControl(boolean insertStopButton, Composite parent) {
        this.cursor = CursorManager.cursorFor(parent.getShell());
        Composite control = WidgetFactory.createPanel(parent);
        this.messageLabel = WidgetFactory.createTextLabel(getWaitMessage(), control);
        this.messageLabel.setFont(DisplayManager.getDispatcher().getFont());
        Sizes.applyWidthHint(this.messageLabel);
        if (this.showProgress) {
            this.progressPanel = new ProgressPanel(control);
        }

        // Without a Stop button the message and the progress bar are simply stacked.
        if (!this.showCancel) {
            LayoutBuilder b = LayoutBuilder.create(control);
            b.add(this.messageLabel);
            if (this.progressPanel != null) {
                b.nextRow();
                b.add(this.progressPanel.getControl());
            }

            return control;
        } else {
            this.stopAction = new StopAction(this, "Stop");
            // Stays disabled until setRequested(true) enables it.
            this.stopAction.setEnabled(false);
            this.stopButton = ButtonFactory.createButton(this.stopAction, control);
            // With insertStopButton the button is added on its own row after the message and the
            // bar.
            if (insertStopButton) {
                GridBuilder b = GridBuilder.create(control);
                b.withoutMargins();
                b.fillHorizontally();
                b.add(this.messageLabel, b.getRow(), 0, 1, 2);
                if (this.progressPanel != null) {
                    b.nextRow();
                    b.add(this.progressPanel.getControl(), b.getRow(), 0, 1, 2);
                }

                b.nextRow();
                b.add(this.stopButton, b.getRow(), 1);
                return control;
            } else {
                GridBuilder b = GridBuilder.create(control);
                b.withoutMargins();
                b.withoutSpacing();
                b.fillHorizontally();
                b.fillVertically();
                b.add(this.messageLabel, 0, 0, 1, 1, Alignment.END, Alignment.FILL);
                if (this.progressPanel != null) {
                    b.nextRow();
                    b.add(this.progressPanel.getControl(), b.getRow(), 0);
                }

                // getLastRow() is read after the progress row is added, so the value passed here
                // counts that row.
                b.add(this.stopButton, 0, 2, b.getLastRow() + 1, 1, Alignment.END, Alignment.FILL);
                return control;
            }
        }
    }

    public void focusStopButton() {
        DisplayManager.syncExec(() -> {
            if (this.stopButton != null && !this.stopButton.isDisposed()) {
                // Focus moves only to an enabled button, so a disabled Stop button never takes
                // focus.
                if (this.stopButton.isEnabled()) {
                    this.stopButton.setFocus();
                }

            }
        });
    }

    /**
     * Optional taskbar mirror of the progress; doRun updates it only when a progress bar exists.
     */
    public void setListener(@Nullable TaskBarProgress listener) {
        this.listener = listener;
    }
}
