/*
 * Progress bar that wraps an inner ProgressView, which stays hidden until the first progress value
 * arrives. When the taskbar option is on, it also mirrors each value as a percentage on the
 * shell's task bar entry. Updates and reset must run on the SWT thread; reset hides the bar and
 * restarts the task bar progress.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A progress bar that supports replicating status in the system's task bar.
 */
public final class TaskbarProgressBar implements ProgressView
{
  /**
   * Read once when the class is initialized, and shared by every bar.
   */
  private static final boolean taskbarEnabled = new TaskbarProgressOption().getValueSynchronized();

  private final ProgressView bar;
  private final TaskBarProgress taskbarProgress;

  /**
   * Constructs a new progress bar on the given composite.
   *
   * @param parent the composite to create the progress bar in
   */
  public TaskbarProgressBar(@NotNull Composite parent) {
    bar = DialogBuilder.createBuilder(parent);
    taskbarProgress = taskbarEnabled ? TaskBarProgress.forShell(parent.getShell()) : null;
    reset();
  }

  @Override
  public void setProgress(long current, long total) {
    DisplayManager.checkSwtThread();
    Assertions.assertTrue(current >= 0);
    Assertions.assertTrue(total >= 0);
    Assertions.assertTrue(current <= total);
    if (bar.getControl().isDisposed()) {
      return;
    }

    // The first value after reset is applied with updateProgress, and only then is the bar made
    // visible.
    if (bar.getControl().getVisible()) {
      bar.setProgress(current, total);
    } else {
      // becomes visible
      bar.updateProgress(current, total);
      bar.getControl().setVisible(true);
    }

    updateTaskbar(current, total);
  }

  @Override
  public void updateProgress(long current, long total) {
    setProgress(current, total);
  }

  @Override
  public Control getControl() {
    return bar.getControl();
  }

  public void reset() {
    DisplayManager.checkSwtThread();

    bar.getControl().setVisible(false);
    bar.updateProgress(0, 1);

    if (taskbarProgress != null) {
      taskbarProgress.start();
    }
  }

  public boolean isDisposed3() {
    return bar.getControl().isDisposed();
  }

  private void updateTaskbar(long current, long total) {
    if (taskbarProgress == null) {
      return;
    }

    // A total of zero marks the task bar as indeterminate. Otherwise, current 1 of total 3 gives
    // round(33.33) = 33 percent, clamped to 0..100.
    if (total == 0) {
      taskbarProgress.setIndeterminate();
    } else {
      int progress = RangeUtils.clamp(0, (int) Math.round(current * 100.0 / total), 100);
      taskbarProgress.setProgress(progress);
    }
  }
}
