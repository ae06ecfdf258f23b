/*
 * Runs one frame of a shell move animation and reschedules itself on the display timer until the
 * last step. It then calls the owner's end hook, which it also does if the shell is disposed
 * first.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class ShellMoveStep implements Runnable {

  final ShellMover owner;
  final Shell shell;
  final long startTime;
  final int[] steps;
  final Point startPoint;
  final Point endPoint;
  final int interval;

  ShellMoveStep(
      ShellMover owner,
      Shell shell,
      long startTime,
      int[] steps,
      Point startPoint,
      Point endPoint,
      int interval) {
    this.owner = owner;
    this.shell = shell;
    this.startTime = startTime;
    this.steps = steps;
    this.startPoint = startPoint;
    this.endPoint = endPoint;
    this.interval = interval;
  }

  @Override
  public void run() {
    if (shell.isDisposed()) {
      owner.onAnimationEnd();
      return;
    }

    long now = System.currentTimeMillis();

    // Maps time elapsed over a fixed 300 ms onto the step table and clamps it to the table. For
    // example, with five steps, 150 ms elapsed gives 150 * 5 / 300 = 2.
    int stepIndex = RangeUtils.clamp(0, (int) (((now - startTime) * steps.length) / 300), steps.length - 1);
    int step = steps[stepIndex];

    // Step values are tenths of the distance, so a step of 5 moves an x of 100 toward 200 to 150.
    int x = startPoint.x + ((endPoint.x - startPoint.x) * step) / 10;
    int y = startPoint.y + ((endPoint.y - startPoint.y) * step) / 10;
    Point location = shell.getLocation();
    if (location.x != x || location.y != y) {
      shell.setLocation(x, y);
    }

    if (stepIndex + 1 < steps.length) {
      DisplayManager.timerExec(interval, this);
    } else {
      owner.onAnimationEnd();
    }
  }
}
