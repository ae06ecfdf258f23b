package norterex;

/**
 * Context of caret position. Used in completion.
 */
public class CaretContext {
  /**
   * Absolute offset within the widget text.
   */
  public final int caretOffset;
  /**
   * Text from lineStart up to the caret.
   */
  public final String prefix;
  public final int lineStart;

  protected CaretContext(int caretOffset, String prefix, int lineStart) {
    this.caretOffset = caretOffset;
    this.prefix = prefix;
    this.lineStart = lineStart;
  }
}
