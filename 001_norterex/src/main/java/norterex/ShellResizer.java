package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Animates a shell size change from one size to a new size.
 */
public class ShellResizer {

  boolean resizing;

  protected ShellResizer() {
  }

  public boolean isResizing() {
    return resizing;
  }

  /**
   * This method will start an animation timer that will asynchronously resize the shell to the
   * given size.
   */
  protected void animateResize(@NotNull Shell shell, @NotNull Point newSize) {
    // A hidden shell is resized at once with no animation, and onResizeEnd runs before the layout.
    if (!shell.isVisible()) {
      resizing = false;
      shell.setSize(newSize);
      onResizeEnd();
      shell.layout(true, true);
      return;
    }

    Point startSize = shell.getSize();
    // How far the shell shrinks on each axis; zero when that axis grows.
    int maxWidth = Math.max(0, startSize.x - newSize.x);
    int maxHeight = Math.max(0, startSize.y - newSize.y);

    // The shell stays disabled until the last step re-enables it, so input cannot reach it
    // mid-animation.
    shell.setEnabled(false);
    long startTime = System.currentTimeMillis();

    final int TOTAL_TIME = 300;
    final int MULT = 10;
    int[] steps = {0, 1, 5, 9, MULT};
    // With five steps, each tick is 300 / 5 = 60 ms apart.
    int internal = TOTAL_TIME / steps.length;

    DisplayManager
        .timerExec(
            internal,
            new ShellResizeStep(
                this,
                shell,
                startTime,
                steps,
                newSize,
                startSize,
                maxWidth,
                maxHeight,
                internal));
  }

  /**
   * This method is called while the resize animation is running, allowing the controls inside the
   * shell to arrange their contents during the animation.
   */
  protected void onResizeStep(int width, int height) {
  }

  protected void onResizeEnd() {
  }

}
