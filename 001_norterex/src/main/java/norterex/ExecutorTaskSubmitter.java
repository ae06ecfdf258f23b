/*
 * Runs each submitted job on the given executor, reporting progress to a shared sink and
 * dispatching the job's result through the callback.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class ExecutorTaskSubmitter implements TaskSubmitter {
  private final Executor executor;
  private final ProgressSink context;
  final Flag reporter;
  private final EdtExecutor callback;

  public ExecutorTaskSubmitter(@NotNull Executor executor,
                               @NotNull ProgressSink context,
                               @NotNull Flag reporter,
                               @NotNull EdtExecutor callback) {
    this.executor = executor;
    this.context = context;
    this.reporter = reporter;
    this.callback = callback;
  }

  @Override
  public void submit(@NotNull Job task) {
    // Each job gets its own SubmitterReporter, which shares this submitter's cancel flag but
    // ignores done, so finishing one job does not end the shared flag.
    executor.execute(new TaskRunnable(task,
        context, new SubmitterReporter(this), callback));
  }
}
