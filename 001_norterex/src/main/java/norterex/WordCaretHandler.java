/*
 * Refines word-wise caret movement using per-column style kinds of a line. When getLineSegments
 * returns styles and the caret is off the relevant line edge, a move spans the run of equal
 * word-like styles next to the caret; otherwise WordCaretMovement's mode-based handling runs.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

public abstract class WordCaretHandler extends WordCaretMovement {

  /**
   * @param line the line to get the styles for.
   * @return the styles, or {@code null}.
   */
  @Nullable
  protected abstract StyleKind[] getLineSegments(int line);

  protected WordCaretHandler() {
  }

  @Override
  protected void handleWordBackward(Event event) {
    StyledText widget = (StyledText) event.widget;
    int line = widget.getLineAtOffset(event.start);

    StyleKind[] segments = getLineSegments(line);
    if (segments != null) {
      int startCol = event.start - event.detail;
      Assertions.assertTrue(RangeUtils.isInRange(0, startCol, event.text.length()));
      if (startCol > 0) {
        // Let's traverse the previous code segment.
        startCol--;
        StyleKind kind = segments[startCol];
        if (isWordBoundaryStyle(kind)) {
          while (startCol >= 0 && segments[startCol] == kind) {
            startCol--;
          }
          event.end = event.detail + startCol + 1;
        }

        // Returns even when the style is not word-like, so super is skipped and end stays as
        // received.
        return;
      }
    }

    super.handleWordBackward(event);
  }

  @Override
  protected void handleWordForward(Event event) {
    StyledText widget = (StyledText) event.widget;
    int line = widget.getLineAtOffset(event.start);

    StyleKind[] segments = getLineSegments(line);
    if (segments != null) {
      int startCol = event.start - event.detail;
      Assertions.assertTrue(RangeUtils.isInRange(0, startCol, event.text.length()));
      if (startCol < segments.length - 1) {
        // Let's traverse the current code segment.
        int col = startCol;
        StyleKind kind = segments[col];
        if (isWordBoundaryStyle(kind)) {
          // Walks right while the style kind stays the same, stopping at the end of the styles.
          while (col < segments.length && segments[col] == kind) {
            col++;
          }
          event.end = event.detail + col;
        }

        return;
      }
    }

    super.handleWordForward(event);
  }

  /**
   * Null and any other kind count as not word-like.
   */
  private static boolean isWordBoundaryStyle(@Nullable StyleKind style) {
    return style == StyleKind.ATTRIB_NAME
        || style == StyleKind.IDENTIFIER
        || style == StyleKind.KEYWORD
        || style == StyleKind.LITERAL
        || style == StyleKind.TYPE;
  }

}
