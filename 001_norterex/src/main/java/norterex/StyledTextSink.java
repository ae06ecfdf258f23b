package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives styled text: style setters apply to text appended afterwards.
 */
public interface StyledTextSink extends ValueSink {
  void setBold(boolean bold);

  void setItalic(boolean italic);

  void setUnderline(boolean underline);

  void setStrikethrough(boolean strikethrough);

  void setMonospace(boolean monospace);

  void setIndentLevel(int indentLevel);

  void setBackground(@Nullable ColorValue background);

  @Nullable
  ColorValue getForeground();

  void setForeground(@Nullable ColorValue foreground);

  void setLineBackground(@Nullable ColorValue color);

  /**
   * Current text length in characters.
   */
  int getLength();

  /**
   * Appends text after the item's own text, in the current style.
   */
  default void appendSuffix(@Nullable String suffix) {
    getLogger(suffix);
  }

  /**
   * Appends text in the given foreground color; the previous foreground applies again afterwards.
   */
  default void append(@Nullable String text, @Nullable ColorValue foreground) {
    ColorValue previous = getForeground();
    setForeground(foreground);
    getLogger(text);
    setForeground(previous);
  }
}
