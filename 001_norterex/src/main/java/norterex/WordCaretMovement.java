/*
 * Implements word-wise caret movement for a StyledText by rewriting event.end in the listeners
 * attach registers. Each event reads the mode from the caret-mode property; without a mode the
 * event stays unchanged. For count 4 the mode looks for a boundary in the caret's line, then in
 * neighbouring lines, falling back to the text's start or end; other handled counts use
 * WordBoundaryMode's static helpers.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

public class WordCaretMovement {

  private static final StringProperty caretModeProp = new WordCaretMovementDesc();

  public void attach(StyledText text) {
    // StyledText's internal word-previous (3010) and word-next (3009) events
    text.addListener(3010, this::handleWordBackward);
    text.addListener(3009, this::handleWordForward);
  }

  protected void handleWordBackward(Event event) {
    @Nullable WordBoundaryMode mode = currentMode();
    if (mode == null) {
      return;
    }

    // The line start is in event.detail and the caret column is event.start minus it; with the
    // line at offset 100 and the caret at 107, column 7 is passed and a boundary of 3 sets end to
    // 103.
    if (event.count == 4) {
      StyledText widget = (StyledText) event.widget;
      int pos = event.detail;

      int boundary = mode.boundaryBefore(event.text, event.start - pos);
      if (boundary >= 0) {
        event.end = pos + boundary;
        return;
      }

      // Starts at the line above the caret and takes the first line whose startOffset is
      // non-negative; if none, end becomes 0.
      for (int line = widget.getLineAtOffset(pos); --line >= 0; ) {
        int lineOffset = widget.getOffsetAtLine(line);
        String data = widget.getLine(line);
        int segment = mode.startOffset(data);
        if (segment >= 0) {
          event.end = lineOffset + segment;
          return;
        }
      }

      event.end = 0;
    } else if (event.count == 16) {
      int pos = event.detail;
      // A negative result leaves end as received.
      int segment = WordBoundaryMode.findWordStart(event.text, event.start - pos);
      if (segment >= 0) {
        event.end = pos + segment;
      }
    }
  }

  protected void handleWordForward(Event event) {
    @Nullable WordBoundaryMode mode = currentMode();
    if (mode == null) {
      return;
    }

    if (event.count == 4) {
      int pos = event.start - event.detail;
      StyledText widget = (StyledText) event.widget;
      int fromPos = event.detail;

      // Here pos is the column and fromPos the line start, the reverse of the names in
      // handleWordBackward.
      int boundary = mode.boundaryAfter(event.text, pos);
      if (boundary >= 0) {
        event.end = fromPos + boundary;
        return;
      }

      // To next line(s).
      for (int line = widget.getLineAtOffset(event.start); ++line < widget.getLineCount(); ) {
        int lineOffset = widget.getOffsetAtLine(line);
        String data = widget.getLine(line);
        int segment = mode.endOffset(data);
        if (segment >= 0) {
          event.end = lineOffset + segment;
          return;
        }
      }

      // Reached when no later line yields an endOffset, so the caret goes to the end of the text.
      event.end = widget.getCharCount();
    } else if (event.count == 8) {
      int boundary = event.detail;
      int segment = WordBoundaryMode.skipWordChars(event.text, event.start - boundary);
      if (segment >= 0) {
        event.end = boundary + segment;
      }
    }
  }

  @Nullable
  private static WordBoundaryMode currentMode() {
    // Values other than the four listed, including the default "system", give null.
    String modeName = caretModeProp.getNonNullValue();
    final WordBoundaryMode result;
    switch (modeName) {
      case "word-boundaries": {
        result = WordBoundaryMode.BeginEnd;
        break;
      }
      case "win": {
        result = WordBoundaryMode.Windows;
        break;
      }
      case "mac": {
        result = WordBoundaryMode.Mac;
        break;
      }
      case "gtk": {
        result = WordBoundaryMode.Gtk;
        break;
      }
      default: {
        result = null;
      }
    }
    return result;
  }
}
