/*
 * Progress sink base that sends text straight to a delegate but relays progress values through
 * DisplayManager.syncExec. An ObservableFlag, raised at construction, tracks the request state.
 * done clears the request, resets the flag and clears the delegate's text with null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class ProgressBase implements DisposalCondition, TaskCancelFlag, ProgressSink
{
  private final ObservableFlag indicator;
  private final ProgressSink delegate;

  protected ProgressBase(@NotNull ProgressSink indicator) {
    this.indicator = new ObservableFlag(true);
    this.delegate = indicator;
  }

  @Override
  public void setProgress(long current, long total) {
    // relay the progress data to the event thread
    DisplayManager.syncExec(() -> {
      delegate.setProgress(current, total);
    }, this);
  }

  @Override
  public void setText(String text) {
    delegate.setText(text);
  }

  @Override
  public void done() {
    setRequested(false);
    indicator.reset();
    setText(null);
  }

  @Override
  public boolean isRaised() {
    return indicator.isRaised();
  }

  @Override
  public void setRequested(boolean isRequested) {
    indicator.setRequested(isRequested);
  }
}
