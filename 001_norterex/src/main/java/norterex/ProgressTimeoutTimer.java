/*
 * Timer task that switches the tracker's indicator on for a still-running load and records the
 * start time.
 */
package norterex;

class ProgressTimeoutTimer extends DelayedUpdateTask {

  final ProgressIndicator indicator;
  final BackgroundProgressTracker tracker;

  ProgressTimeoutTimer(BackgroundProgressTracker tracker, int delay, boolean repeat, DisposalCondition disposable, ProgressIndicator indicator) {
    this.tracker = tracker;
    this.indicator = indicator;
    super(delay, repeat, disposable);
  }

  @Override
  protected void update() {
    // Stopping or an earlier tick leaves activeGeneration at 0, e.g. 0 < 5, so the indicator is
    // switched on at most once per start.
    if (this.tracker.activeGeneration < this.tracker.generation) {
      return;
    }
    this.tracker.activeGeneration = 0;
    this.tracker.startedAt = System.currentTimeMillis();
    this.indicator.setInProgress(true);
  }
}
