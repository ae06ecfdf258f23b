package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Animates a shell position change from one point to another.
 */
public class ShellMover {

  /**
   * Animates the shell from its current location to the given location.
   */
  public void animateMove(@NotNull Shell shell, @NotNull Point end) {
    Point start = shell.getLocation();
    long startTime = System.currentTimeMillis();

    final int TOTAL_TIME = 300;
    final int MULT = 10;
    // Eighths of the path in tenths: a step of 5 places the shell halfway, 10 at the end.
    int[] steps = {0, 1, 5, 9, MULT};
    // With five steps, each timer tick is 300 / 5 = 60 ms apart.
    int internal = TOTAL_TIME / steps.length;

    DisplayManager.timerExec(internal, new ShellMoveStep(this, shell, startTime, steps, start, end, internal));
  }

  protected void onAnimationEnd() {
  }

}
