/*
 * Runs submitted jobs on an Executor and forwards each job's resulting EdtTask to its own
 * dispatcher, which is built on the platform's root scope.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class ExecutorTaskSink implements TaskSubmitter {

  private final EdtExecutor taskResults;
  private final Executor executor;

  public ExecutorTaskSink(Executor executor) {
    // Each sink creates its own AlwaysAliveDispatcher, and callers obtain it through
    // getTaskResults.
    this.taskResults = new AlwaysAliveDispatcher(DisplayManager.getPlatformHelper().getRootScope());
    this.executor = executor;
  }

  public
  @Override
  void submit(@NotNull Job job) {
    executor.execute(() -> {
      EdtTask worker = null;
      try {
        // The job runs with no progress reporting and with Flag.NONE.
        worker = job.run(ProgressSink.NONE, Flag.NONE);
      }
      catch (CancelledException4 ign) {
      }

      // A job that returns no follow-up task is also skipped.
      if (worker != null) {
        taskResults.dispatch(worker);
      }
    });
  }

  public EdtExecutor getTaskResults() {
    return taskResults;
  }
}
