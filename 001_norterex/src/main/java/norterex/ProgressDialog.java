/*
 * Shows a progress dialog while a job runs on an executor and hands the job's result back to the
 * SWT thread. buildContent builds the wait panel, combines it with task bar progress into the sink
 * given to the job, and then starts the job. The job reports to a DialogReporter whose done stops
 * the panel and closes the dialog. With no callback, the result is stored under the dialog's lock
 * and run by the handler passed to show. With a callback, it is dispatched there after done.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgressDialog extends BaseDialog {
  /**
   * Creation time, read by DialogReporter to keep the dialog open for at least 300 ms.
   */
  final long startTime;
  private final Job task;
  private final Executor executor;
  private final boolean showDetails;
  private final boolean cancelable;
  private final TaskCancelFlag reporter;
  private final EdtExecutor callback;

  /**
   * Set in buildContent and reached from the worker thread through DialogReporter.
   */
  WaitPanel panel;
  private ProgressSink context;
  /**
   * Guarded by the dialog's monitor, because the worker thread writes it and the show handler
   * reads it.
   */
  private EdtTask result;

  public static boolean waitUntil(
      BooleanSupplier supplier, Object lock) {
    return ThreadUtils.waitUntil(supplier, lock, 300);
  }

  public static void show(@NotNull Job job, @NotNull Executor executor,
                          @NotNull String label, boolean cancelable,
                          boolean showDetails, @NotNull ShellScope scope) {
    // This overload is non-modal and has no position control.
    show(job, executor, label, false, cancelable, showDetails, null, scope);
  }

  public static void show(@NotNull Job job, @NotNull Executor executor,
                          @NotNull String label, boolean modal,
                          boolean cancelable, boolean showDetails,
                          @Nullable Control positionControl, @NotNull ShellScope scope) {
    // Fails unless called on the SWT thread, where the dialog widgets are created.
    DisplayManager.checkSwtThread();

    // dialog style flags; 0x10 is added for modal dialogs
    int style = 2148;
    if (modal) {
      style |= 0x10;
    }
    final ProgressDialog dialog = new ProgressDialog(style,
        job, executor, cancelable, showDetails, label, positionControl, null, scope);
    dialog.show((option) -> {
      EdtTask result;
      synchronized (dialog) {
        result = dialog.result;
      }
      if (result != null) {
        result.runInEdt(scope);
      }
    });
  }

  public static void show(@NotNull Job job, @NotNull Executor executor,
                          @NotNull String label, boolean cancelable,
                          boolean showDetails, @NotNull EdtExecutor callback,
                          @NotNull ShellScope scope) {
    DisplayManager.checkSwtThread();

    ProgressDialog dialog = new ProgressDialog(
        job, executor, cancelable, showDetails, label, null, callback, scope);
    dialog.show(OptionHandler.NO_OP);
  }

  private ProgressDialog(@NotNull Job job,
                         @NotNull Executor executor, boolean showDetails, boolean cancelable,
                         String label, @Nullable Control positionControl,
                         @Nullable EdtExecutor callback, @NotNull ShellScope scope) {
    this(2084,
        job, executor, showDetails, cancelable, label, positionControl, callback, scope);
  }

  private ProgressDialog(int style, @NotNull Job task,
                         @NotNull Executor executor, boolean showDetails, boolean cancelable,
                         String label, @Nullable Control positionControl,
                         @Nullable EdtExecutor callback, @NotNull ShellScope scope) {
    super(style, "progress", scope);
    updateUniqueItem(ComponentKind.windowTitle, ListenerChange.remove);

    this.task = task;
    this.executor = executor;
    this.showDetails = showDetails;
    this.cancelable = cancelable;
    this.callback = callback;
    this.startTime = System.currentTimeMillis();
    setTitle(label);
    setPositionControl(positionControl);
    reporter = new DialogReporter(this);
  }

  @Override
  protected void buildContent(@NotNull Shell shell) {
    panel = new WaitPanel(showDetails, cancelable);
    context = TeeProgress.combine(panel, TaskBarProgress.progressFor(shell));

    Composite parent = WidgetFactory.createPanel(shell);
    Control panelControl = panel.createControl(true, parent);

    setDefaultButton(panel.getStopButton());

    Margins dialogMetrics = DialogMetrics.getDefaults()
        .getScaledDialogInsets(parent);

    GridBuilder layout = GridBuilder.of(parent);
    layout.setVerticalMargin(dialogMetrics.top);
    // Width scales with the DPI factor, for example 640 for a factor of 2.
    layout.setWidth(320 * WidgetUtils.getDpiFactorOf(parent));
    layout.setVerticalMargin(dialogMetrics.bottom);
    layout.setHorizontalMargin(dialogMetrics.left);
    layout.newRow();
    layout.setHorizontalMargin(dialogMetrics.right);
    layout.add(panelControl, 1, 1);

    panel.start();

    // The job starts only after the panel and context are built, since the worker uses both.
    prepareAndShow();
  }

  @Override
  public void cancel() {
    panel.runIfDirty();
  }

  private void prepareAndShow() {
    executor.execute(() -> {
      EdtTask result = null;
      try {
        // A CancelledException4 leaves result null, so nothing is stored or dispatched. In every
        // case the finally block calls done, which closes the dialog, and this includes the early
        // return.
        result = task.run(context, reporter);
        if (callback == null) {
          synchronized (this) {
            this.result = result;
          }
          return;
        }
      } catch (CancelledException4 ignored) {
      } finally {
        reporter.done();
      }
      // With a callback, the result is dispatched only after done's synchronous close on the SWT
      // thread has returned.
      if (result != null) {
        callback.dispatch(result);
      }
    });
  }
}
