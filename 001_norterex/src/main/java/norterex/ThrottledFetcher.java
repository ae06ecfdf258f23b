package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs one load of a BackgroundProgressTracker and applies its result on the UI thread, unless a
 * newer load was started or tracking was stopped in the meantime.
 */
final class ThrottledFetcher implements StoppableTask {
  private final BackgroundProgressTracker tracker;
  private final BackgroundLoadTask dataSource;
  private final EdtExecutor edtExecutor;
  private final long generation;

  ThrottledFetcher(@NotNull BackgroundProgressTracker tracker, @NotNull BackgroundLoadTask dataSource, @NotNull EdtExecutor edtExecutor, long generation) {
    this.tracker = tracker;
    this.dataSource = dataSource;
    this.edtExecutor = edtExecutor;
    this.generation = generation;
  }

  @Override
  public String getName() {
    return dataSource.getName();
  }

  @Override
  public void run2(@NotNull Flag flag) throws CancelledException4 {
    final EdtTask result = dataSource.load(flag);
    edtExecutor.dispatch(scope -> {
      if (tracker.generation != generation) {
        return;
      }
      // Hides the progress indicator before the result is shown.
      tracker.stopTracking();
      if (result != null) {
        result.runInEdt(scope);
      }
    });
  }
}
