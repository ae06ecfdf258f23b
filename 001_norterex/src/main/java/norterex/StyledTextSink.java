/*
 * Receiver for styled text: style-state setters, colors, line backgrounds and the current length,
 * on top of the inherited append calls such as getLogger. In StyledTextBuilder each setter applies
 * to the text appended after it.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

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

  int getLength();

  /**
   * Appends text after the item's own text, in the current style.
   */
  default void appendSuffix(@Nullable String suffix) {
    // getLogger is the plain append.
    getLogger(suffix);
  }
}
