package norterex;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Runs background loads one after the other and applies only the result of the latest one: a load
 * submitted later, or a cancel, makes the results of earlier loads stale. The view is suspended
 * while a load runs and is left alone once it is disposed.
 */
final class LatestTaskLoader {
  private final BooleanSupplier disposed;
  private final Consumer<Boolean> suspender;
  private final EdtExecutor edtExecutor;
  private final TaskScheduler scheduler;
  private long generation;

  LatestTaskLoader(@NotNull BooleanSupplier disposed, @NotNull Consumer<Boolean> suspender, @NotNull EdtExecutor edtExecutor,
                   @NotNull TaskScheduler scheduler) {
    this.disposed = disposed;
    this.suspender = suspender;
    this.edtExecutor = edtExecutor;
    this.scheduler = scheduler;
  }

  /**
   * Starts the load; must be called on the UI thread.
   */
  public void submit(@NotNull BackgroundLoadTask source) {
    DisplayManager.checkSwtThread();
    if (disposed.getAsBoolean()) {
      return;
    }
    final long current = ++generation;
    suspender.accept(Boolean.TRUE);
    scheduler.submit(new StoppableTask() {
      @Override
      public String getName() {
        return source.getName();
      }

      @Override
      public void run2(@NotNull Flag flag) throws CancelledException4 {
        EdtTask result = null;
        try {
          result = source.load(flag);
        } finally {
          final EdtTask apply = result;
          edtExecutor.dispatch(scope -> {
            if (current != generation || disposed.getAsBoolean()) {
              return;
            }
            suspender.accept(Boolean.FALSE);
            if (apply != null) {
              apply.runInEdt(scope);
            }
          });
        }
      }
    });
  }

  /**
   * Cancels the running load; its result, if it still arrives, is dropped.
   */
  public void cancel() {
    DisplayManager.checkSwtThread();
    generation++;
    scheduler.cancel();
    if (!disposed.getAsBoolean()) {
      suspender.accept(Boolean.FALSE);
    }
  }
}
