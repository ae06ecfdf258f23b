/*
 * One frame of the animated split change started by SplitController.setVisibleSide. Each run reads
 * the clock and moves the owner's ratio along a straight line from fromRatio to toRatio in up to
 * 100 steps of 3 ms, then reschedules itself. The final frame sets the controls' visibility,
 * resets the owner to the ratio it had before the animation and tells the owner's listeners the
 * change is done.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;

class AnimationStep implements Runnable {
  final Control first;
  final Control second;
  final double startRatio;
  final SplitSide side;
  final long startTime;
  final long endTime;
  final double fromRatio;
  final double toRatio;
  /**
   * True when the first control already had its target visibility; secondWasVisible holds the same
   * for the second control.
   */
  final boolean firstWasVisible;
  final boolean firstVisible;
  final boolean secondWasVisible;
  final boolean secondVisible;
  final SplitController owner;

  AnimationStep(SplitController owner, Control first, Control second, double startRatio, SplitSide side,
                long startTime, long endTime, double fromRatio, double toRatio,
                boolean firstWasVisible, boolean firstVisible, boolean secondWasVisible, boolean secondVisible) {
    this.owner = owner;
    this.first = first;
    this.second = second;
    this.startRatio = startRatio;
    this.side = side;
    this.startTime = startTime;
    this.endTime = endTime;
    this.fromRatio = fromRatio;
    this.toRatio = toRatio;
    this.firstWasVisible = firstWasVisible;
    this.firstVisible = firstVisible;
    this.secondWasVisible = secondWasVisible;
    this.secondVisible = secondVisible;
  }

  @Override
  public void run() {

    // With both controls gone there is nothing to animate, so the ratio is reset and listeners
    // still get onAfterChange.
    if (first.isDisposed() && second.isDisposed()) {
      owner.setRatio(this.startRatio);
      List<? extends SplitListener> listeners = owner.listeners;
      SplitSide side = this.side;
      listeners.forEach(listener -> listener.onAfterChange(side));

      return;
    }

    int ANIM_STEP_DURATION = 3;
    long now2 = System.currentTimeMillis();
    // Elapsed time becomes a step index, so 150 ms elapsed gives step 50 and a late timer skips
    // frames instead of slowing the animation.
    int processedSteps = (int)((now2 - this.startTime) / ANIM_STEP_DURATION);
    int currentStep = RangeUtils.clamp(0, processedSteps, 100 - 1);
    // The last frame comes once the 300 ms window has passed or step 99 is reached, for example at
    // 297 ms.
    boolean lastFrame = now2 >= this.endTime || currentStep + 1 >= 100;
    if (lastFrame) {
      // Only a control whose visibility still differs from its target is changed.
      if (!this.firstWasVisible) {
        this.first.setVisible(this.firstVisible);
      }

      if (!this.secondWasVisible) {
        this.second.setVisible(this.secondVisible);
      }

      owner.setRatio(this.startRatio);
      owner.requestLayout();
      List<? extends SplitListener> listeners = owner.listeners;
      SplitSide side = this.side;
      listeners.forEach(listener -> listener.onAfterChange(side));
      return;
    }


    // Linear interpolation: with fromRatio 1.0, toRatio 0.4 and step 50 this gives 0.7.
    final double nowRatio = this.fromRatio + (this.toRatio - this.fromRatio) * (currentStep / (double)100);
    this.owner.setRatio(nowRatio);
    this.owner.requestLayout();
    // Both controls stay shown while the divider moves, so the side that appears or disappears can
    // be seen during the motion.
    this.first.setVisible(true);
    this.second.setVisible(true);
    DisplayManager.timerExec(ANIM_STEP_DURATION, this);
  }
}
