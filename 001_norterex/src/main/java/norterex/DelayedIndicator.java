/*
 * Shows a refresh icon only after a delay. setShowing(true) records a deadline and starts a 50 ms
 * timer; its updates publish the icon once the deadline has passed. setShowing(false) stops the
 * timer and sends null to the sink. markPending switches the published frame from the 16 variant
 * to the 13 variant. setShowing must be called on the SWT display thread.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * An indicator that publishes its icon once a given delay has passed after it was shown.
 */
public final class DelayedIndicator
{
  private final DelayedUpdateTask timer;
  private final Consumer sink;
  private final long delayMillis;

  private boolean pending;
  boolean showing;
  /**
   * Absolute wall-clock time; with a 500 ms delay set at time t, the icon first appears on the
   * first timer update at or after t + 500.
   */
  long showDeadline;

  /** No delay. */
  public DelayedIndicator(@NotNull Control control, @NotNull Consumer iconSink)
  {
    this(control, 0L, iconSink);
  }

  public DelayedIndicator(@NotNull Control initial, long delayMillis, @NotNull Consumer iconSink)
  {
    // The control's isDisposed method becomes the disposal condition handed to the timer.
    this((DisposalCondition)initial::isDisposed, delayMillis, iconSink);
  }

  public DelayedIndicator(@NotNull DisposalCondition disposable, long delayMillis, @NotNull Consumer iconSink)
  {
    this.timer = new DelayedIndicatorTimer(this, 50, true, disposable);

    this.sink = iconSink;
    this.delayMillis = delayMillis;
  }

  public void markPending()
  {
    // No method here clears this flag, so every later publish uses the 13 frame.
    pending = true;
  }

  public void setShowing(boolean value)
  {
    DisplayManager.checkSwtThread();

    if (showing == value)
    {
      return;
    }

    if (value)
    {
      // The deadline is set only on a transition to showing, so a repeated true call cannot push
      // it back.
      showDeadline = System.currentTimeMillis() + delayMillis;
    }

    showing = value;
    if (value)
    {
      timer.start();
    }
    else
    {
      timer.stop();
      sink.accept(null);
    }
  }

  public void publishIcon()
  {
    sink.accept(pending
                ? Icons.getRefreshing13Frame()
                : Icons.getRefreshing16Frame());
  }

  public void clear()
  {
    sink.accept(null);
  }
}
