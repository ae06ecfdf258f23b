package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The cloning panel of a repository tab opened in cloning mode: runs the clone operation and
 * shows its current phase and the output of git while it runs.
 */
final class ClonePanelController implements DisposalCondition {
    @NotNull
    private final Executor executor;
    @NotNull
    private final EdtExecutor dispatcher;
    private final CommandStatusModel output = new CommandStatusModel();
    private final Composite panel;
    private final Label phaseLabel;
    private final ProgressPanel progress;
    private final StyledText outputText;

    ClonePanelController(@NotNull PathRef repository, @NotNull CardPanel parent, @NotNull Executor executor, @NotNull EdtExecutor dispatcher) {
        this.executor = executor;
        this.dispatcher = dispatcher;

        this.panel = WidgetFactory.createPanel(parent);
        this.panel.setLayout(new GridLayout(1, false));
        this.phaseLabel = new Label(this.panel, SWT.NONE);
        this.phaseLabel.setText("Cloning " + repository.getPath() + "...");
        this.phaseLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        this.progress = new ProgressPanel(this.panel);
        this.progress.getControl().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        this.outputText = WidgetFactory.createStyledText(this.panel, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        this.outputText.setFont(DisplayManager.getDispatcher().getOutputFont());
        this.outputText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @NotNull
    public Control getControl() {
        return this.panel;
    }

    @Override
    public boolean isDisposed() {
        return this.panel.isDisposed();
    }

    /**
     * Runs the clone in the background; its UI part, if any, is handed to the dispatcher.
     */
    public void start(@NotNull CommandOperation operation) {
        // No phase is known yet, so the busy bar shows until the operation reports progress.
        DisplayManager.asyncExec(() -> this.progress.setProgress(0, 0), this);
        ProgressSink sink = new ProgressSink() {
            @Override
            public void setText(@Nullable String text) {
                if (text != null) {
                    DisplayManager.asyncExec(() -> phaseLabel.setText(text), ClonePanelController.this);
                }
            }

            @Override
            public void setProgress(long value, long maxValue) {
                DisplayManager.asyncExec(() -> progress.setProgress(value, maxValue), ClonePanelController.this);
            }
        };
        this.executor.execute(() -> {
            EdtTask task;
            try {
                task = operation.run(sink, Flag.NONE);
            }
            catch (CancelledException4 e) {
                task = null;
            }

            if (task != null) {
                this.dispatcher.dispatch(task);
            }
        });
    }

    public void onProgress(ProgressPhase phase) {
        DisplayManager.asyncExec(() -> this.phaseLabel.setText(phase + "..."), this);
    }

    /**
     * The returned output appends every line of the clone command to this panel's output.
     */
    @NotNull
    public CommandOutputSink createListener() {
        OutputListener monitor = new OutputListener() {
            @Override
            public void showExecutedCommand(@Nullable Path workingDir, @NotNull List<String> command) {
                append(CommandOutputBuffer.formatCommand(workingDir, command), false, true);
            }

            @Override
            public void writeOutput(@NotNull String text) {
                append(text, false, false);
            }

            @Override
            public void printOutput(@NotNull String line) {
                append(line, false, false);
            }

            @Override
            public void printError(@NotNull String line) {
                append(line, true, false);
            }

            @Override
            public void flush() {
                refreshOutput();
            }
        };
        return new CommandOutputSink() {
            @Override
            public OutputListener getMonitor() {
                return monitor;
            }

            @Override
            public void writeError(@NotNull String error) {
                append(error, true, false);
            }

            @Override
            public void writeOutput(@NotNull String text) {
                append(text, false, false);
            }
        };
    }

    /**
     * Shows the failure of the clone below its output.
     */
    public void handleResult(@NotNull GitException result) {
        this.output.showError(result, false);
        this.refreshOutput();
    }

    public void dispose() {
        this.panel.dispose();
    }

    private void append(@NotNull String line, boolean error, boolean command) {
        this.output.append(line, error, command);
        this.refreshOutput();
    }

    private void refreshOutput() {
        DisplayManager.asyncExec(() -> {
            this.output.attach(this.outputText);
            this.outputText.setTopIndex(this.outputText.getLineCount() - 1);
        }, this);
    }
}
