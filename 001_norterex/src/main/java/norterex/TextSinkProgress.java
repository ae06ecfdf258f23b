/*
 * Adapts a TextSink to ProgressSink: text updates are forwarded, while numeric progress is
 * dropped.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class TextSinkProgress implements ProgressSink {
  private final TextSink sink;

  public TextSinkProgress(@NotNull TextSink sink) {
    this.sink = sink;
  }

  @Override
  public void setProgress(long value, long maxValue) {
  }

  @Override
  public void setText(String text) {
    this.sink.setText(text);
  }
}
