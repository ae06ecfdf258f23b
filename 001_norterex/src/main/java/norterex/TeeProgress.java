/*
 * Forwards every progress and text update to two sinks in order, first and then second.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeeProgress implements ProgressSink {
  private final ProgressSink first;
  private final ProgressSink second;

  @NotNull
  public static ProgressSink combine(@NotNull ProgressSink first, @Nullable ProgressSink second) {
    // A null second sink returns the first one unwrapped, so callers can pass an optional sink
    // without adding a layer.
    ProgressSink result = second != null ? new TeeProgress(first, second) : first;
    return result;
  }

  private TeeProgress(@NotNull ProgressSink first, @NotNull ProgressSink second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public void setProgress(long value, long maxValue) {
    this.first.setProgress(value, maxValue);
    this.second.setProgress(value, maxValue);
  }

  @Override
  public void setText(@Nullable String text) {
    this.first.setText(text);
    this.second.setText(text);
  }
}
