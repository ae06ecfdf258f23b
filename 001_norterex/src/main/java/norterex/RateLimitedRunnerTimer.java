/*
 * Timer task for RateLimitedRunner: each update runs the runner's pending runnable, if there is
 * one, and records the run time.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class RateLimitedRunnerTimer extends DelayedUpdateTask
{
  final RateLimitedRunner owner;

  RateLimitedRunnerTimer(RateLimitedRunner owner, int millis, boolean swtEventLoopOnly, Widget widget)
  {
    super(millis, swtEventLoopOnly, widget);
    this.owner = owner;
  }

  @Override
  protected void update()
  {
    owner.flushPending();
  }
}
