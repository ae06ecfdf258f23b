/*
 * Shakes a dialog's shell sideways. start records the origin once and restarts a 50 ms repeating
 * timer, and each step shifts the shell by the next offset until the list runs out.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class ShellShaker {

  /**
   * Offsets from the origin: right 10, left 10, right 5, left 5, then back to the origin at 0.
   */
  private static final int[] SHAKE_OFFSETS = {
    10, -10, 5, -5, 0
  };

  private final DelayedUpdateTask timer;
  private final BaseDialog target;
  private Point origin;
  private int index;

  public ShellShaker( @NotNull BaseDialog target ) {
    this.target = target;
    this.timer = new ShakeTimer( this, 50, true, target.getShell() );
  }

  public void start() {
    if( origin == null ) {
      Shell shell = target.getShell();
      origin = shell.getLocation();
      shell.addListener( SWT.Close, closeEvent -> {
        timer.stop();
      } );
    }
    index = 0;
    timer.start();
  }

  final void step() {
    if( index == SHAKE_OFFSETS.length ) {
      timer.stop();
    } else {
      Shell shell = target.getShell();
      // A hidden shell keeps its index, so the shake resumes once it is visible again.
      if( shell.isVisible() ) {
        shell.setLocation( origin.x + SHAKE_OFFSETS[ index ], origin.y );
        index++;
      }
    }
  }

}
