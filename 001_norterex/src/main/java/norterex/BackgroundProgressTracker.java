/*
 * Drives a progress indicator for background loads through a generation counter that
 * ProgressTimeoutTimer reads and writes. Starting bumps the counter, requests the timer and
 * submits a fetch tagged with the new generation; stopping cancels scheduler and timer, bumps the
 * counter again and hides the indicator. Both public methods must run on the SWT thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks the progress of background operations.
 */
public class BackgroundProgressTracker {

  final DisposalCondition disposable;
  private final ProgressIndicator indicator;
  private final TaskScheduler executor;
  private final EdtExecutor loadUi;

  private final DelayedUpdateTask timeoutTimer;

  long generation;
  long activeGeneration;
  long startedAt;

  public BackgroundProgressTracker(DisposalCondition disposable, ProgressIndicator indicator, EdtExecutor executor, TaskScheduler loadExecutor) {
    this.disposable = disposable;
    this.indicator = indicator;
    this.loadUi = executor;
    this.executor = loadExecutor;
    this.timeoutTimer = new ProgressTimeoutTimer(this, 300, false, disposable, indicator);
  }

  public void startTracking(@NotNull BackgroundLoadTask dataSource) {
    DisplayManager.checkSwtThread();
    generation++;
    final long generation = this.generation;
    this.timeoutTimer.requestNow();
    activeGeneration = generation;
    startedAt = 0;
    this.executor.submit(new ThrottledFetcher(this, dataSource, this.loadUi, generation));
  }

  public void stopTracking() {
    DisplayManager.checkSwtThread();
    this.executor.cancel();
    // Leaves the generation given to the last fetch behind the current one.
    this.generation++;
    this.timeoutTimer.cancel();
    this.activeGeneration = 0;
    this.startedAt = 0;
    this.indicator.setInProgress(false);
  }
}
