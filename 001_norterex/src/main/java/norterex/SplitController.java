/*
 * Shows or hides the two sides of a split, animating the divider when the split is on screen.
 * Subclasses supply the controls, visibility, layout request and ratio access. setVisibleSide
 * decides which side changes, notifies listeners and starts an AnimationStep, which reads the
 * package-visible listener list to send the matching onAfterChange.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;

public abstract class SplitController {
  protected abstract Control getFirstControl();
  protected abstract Control getSecondControl();
  protected abstract boolean isSplitVisible();
  protected abstract void requestLayout();

  protected abstract double getRatio();
  protected abstract void setRatio(double ratio);

  public static SplitController create(DualSashComposite split) {
    return new DualSashController(split);
  }

  /**
   * Raw list of SplitListener objects, read directly by AnimationStep.
   */
  final List listeners = new ArrayList();

  protected SplitController() { }

  public void addListener(SplitListener listener) {
    listeners.add(listener);
  }

  public void setVisibleSide(SplitSide side) {
    final Control first = getFirstControl();
    final Control second = getSecondControl();
    // Nothing happens until both controls exist.
    if (first == null || second == null) return;

    final boolean showFirst = side == SplitSide.left || side == SplitSide.both;
    final boolean showSecond = side == SplitSide.right || side == SplitSide.both;
    // These flags are true when a control already has its target visibility, not when it is
    // visible.
    boolean firstVisible = first.getVisible() == showFirst;
    boolean secondVisible = second.getVisible() == showSecond;
    if (firstVisible && secondVisible) {
      return;
    }

    // A hidden split changes visibility at once, with no animation and no listener calls.
    if (!isSplitVisible()) {
      first.setVisible(showFirst);
      second.setVisible(showSecond);
      return;
    }

    listeners.forEach((Consumer<SplitListener>) listener -> listener.onBeforeChange(side));

    final double oldRatio = getRatio();
    double newRatio;
    double startRatio;
    final int duration = 300;
    final int steps = 100;
    final int stepDuration = 3;
    long startTime = System.currentTimeMillis();
    final long endTime = startTime + duration;
    // pick the ratios to animate between, depending on which side appears or disappears
    if (firstVisible || secondVisible) {
      // Exactly one side changes in this branch. A side being shown grows from its collapsed edge
      // to the old ratio, and a side being hidden collapses from it; hiding the second side with
      // oldRatio 0.4 runs from 0.4 to 1.0.
      if (!secondVisible) {
        if (showSecond) {
          startRatio = 1.0f;
          newRatio = oldRatio;
        } else {
          startRatio = oldRatio;
          newRatio = 1.0f;
        }
      } else if (showFirst) {
        startRatio = 0.0f;
        newRatio = oldRatio;
      } else {
        startRatio = oldRatio;
        newRatio = 0.0f;
      }
    } else if (showFirst) {
      startRatio = 0.0f;
      newRatio = 1.0f;
    } else {
      startRatio = 1.0f;
      newRatio = 0.0f;
    }

    // oldRatio is passed as the ratio to restore, so after the final frame the ratio is back at
    // its old value even though the frames ended at newRatio.
    Runnable step = new AnimationStep(this, first, second, oldRatio, side, startTime, endTime,
            startRatio, newRatio, firstVisible, showFirst, secondVisible, showSecond);
    // The first frame runs at once, and the step is also queued to run 3 ms later.
    step.run();
    DisplayManager.timerExec(stepDuration, step);
  }
}
