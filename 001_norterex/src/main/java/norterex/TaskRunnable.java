package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A runnable (typically in a worker thread) that is executes a "background" task and dispatches the returned
 * "foreground" task (typically to be executed in the event dispatch thread) to a receiver defined in the
 * constructor.
 */
public final class TaskRunnable implements Runnable {
  private final Job task;
  private final ProgressSink context;
  private final TaskCancelFlag reporter;
  private final EdtExecutor callback;

  public TaskRunnable(@NotNull Job task, @NotNull ProgressSink context,
                      @NotNull TaskCancelFlag reporter, @NotNull EdtExecutor callback) {
    this.task = task;
    this.context = context;
    this.reporter = reporter;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Stays null on cancellation, so a cancelled task dispatches nothing.
    EdtTask result = null;
    try {
      result = task.run(context, reporter);
    } catch (CancelledException4 ignored) {
    } finally {
      // done() runs whether the task returned, was cancelled or threw.
      reporter.done();
    }
    // Dispatch happens after done(), so the progress display is finished before the foreground
    // task runs.
    if (result != null) {
      callback.dispatch(result);
    }
  }
}
