/*
 * Runs one frame of a shell resize animation, which interpolates the size from start to target in
 * tenths. Each changed frame is reported to the owner before it is applied. On the last step the
 * frame forces the exact target size, re-enables the shell and calls the owner's end hook.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class ShellResizeStep implements Runnable {

  final ShellResizer owner;
  final Shell shell;
  final long startTime;
  final int[] steps;
  final Point targetSize;
  final Point startSize;
  final int maxX;
  final int maxY;
  final int interval;

  ShellResizeStep(
      ShellResizer owner,
      Shell shell,
      long startTime,
      int[] steps,
      Point targetSize,
      Point startSize,
      int maxX,
      int maxY,
      int interval) {
    this.owner = owner;
    this.shell = shell;
    this.startTime = startTime;
    this.steps = steps;
    this.targetSize = targetSize;
    this.startSize = startSize;
    this.maxX = maxX;
    this.maxY = maxY;
    this.interval = interval;
  }

  @Override
  public void run() {
    // A disposed shell ends the frames without calling onResizeEnd.
    if (shell.isDisposed()) {
      return;
    }

    long now = System.currentTimeMillis();

    int stepIndex = RangeUtils.clamp(0, (int) (((now - startTime) * steps.length) / 300), steps.length - 1);
    int step = steps[stepIndex];

    int stepX = ((targetSize.x - startSize.x) * step) / 10;
    int stepY = ((targetSize.y - startSize.y) * step) / 10;

    int x = startSize.x + stepX;
    int y = startSize.y + stepY;
    Point shellSize = shell.getSize();
    if (shellSize.x != x || shellSize.y != y) {
      // The flag stays true only while the frame has not yet reached the target size.
      owner.resizing = !targetSize.equals(new Point(x, y));
      // maxX is how much the width shrinks, and stepX is negative when it shrinks. For example,
      // going from 500 to 300 gives maxX 200, and at step 5 it reports 200 + (-100) = 100.
      owner.onResizeStep(maxX + stepX, maxY + stepY);
      shell.setSize(x, y);
    }

    if (stepIndex + 1 < steps.length) {
      DisplayManager.timerExec(interval, this);
    } else {
      owner.resizing = false;
      // ensure that the final size is right
      shell.setSize(targetSize);
      // The resizer disabled the shell when it started the animation.
      shell.setEnabled(true);
      owner.onResizeEnd();
    }
  }
}
