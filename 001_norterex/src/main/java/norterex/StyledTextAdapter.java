/*
 * Implements TextView over an SWT StyledText, turning the widget's IllegalArgumentException on bad
 * lines or offsets into -1 results or silent no-ops. Selection and caret moves scroll the target
 * into view through revealRange, which computes vertical and horizontal pixel shifts with a margin
 * of a fifth of the view. Subclasses hook into scrolling through setTopPixel and onScrolled.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class StyledTextAdapter implements TextView {
  protected final StyledText textWidget;

  public StyledTextAdapter(@NotNull StyledText textWidget) {
    this.textWidget = textWidget;
  }

  @Override
  public int getRowCount() {
    return textWidget.getLineCount();
  }

  @Override
  public String getRowName(int i) {
    return textWidget.getLine(i);
  }

  @Override
  public int getCharCount() {
    return textWidget.getCharCount();
  }

  @Override
  public int getLineAtOffset(int offset) {
    try {
      return textWidget.getLineAtOffset(offset);
    } catch (IllegalArgumentException e) {
      return -1;
    }
  }

  @Override
  public int getOffsetAtLine(int lineno) {
    if (lineno == textWidget.getLineCount())
      return textWidget.getCharCount();
    try {
      return textWidget.getOffsetAtLine(lineno);
    } catch (IllegalArgumentException e) {
      return -1;
    }
  }

  @Override
  public Point getSelection() {
    return textWidget.getSelection();
  }

  @Override
  public String getSelectedText() {
    return textWidget.getSelectionText();
  }

  @Override
  public void setSelection(int start, int end) {
    try {
      // The widget takes a start and a length, so end is converted. A range the widget rejects
      // leaves the selection and scroll untouched.
      textWidget.setSelectionRange(start, end - start);
      revealSelection(start, end);
    } catch (IllegalArgumentException e) {
      // ignore
    }
  }

  @Override
  public void selectAll() {
    textWidget.selectAll();
  }

  @Override
  public void setCaretLine(int lineno) {
    try {
      // An invalid line number is ignored without moving the caret.
      int c = textWidget.getOffsetAtLine(lineno);
      textWidget.setSelection(c);
      revealSelection(c, c);
    } catch (IllegalArgumentException e) {
      // ignore
    }
  }

  @Override
  public @NotNull Control getControl() {
    return textWidget;
  }

  public void revealRange(int start, int end, int priority) {
    // priority 0 = scroll either way, otherwise only scroll vertically in the direction of its sign
    Assertions.assertTrue(start <= end);
    // Offsets outside 0 to the character count are ignored; an end equal to the character count is
    // allowed.
    if (start < 0 || start > textWidget.getCharCount())
      return;
    if (end > textWidget.getCharCount())
      return;

    Point startPos = textWidget.getLocationAtOffset(start);
    Point endPos = textWidget.getLocationAtOffset(end);
    // Extends the end point to the bottom of its line so that the whole line is covered.
    endPos.y += textWidget.getLineHeight(end);

    Rectangle bounds = textWidget.getClientArea();
    int margin = textWidget.getLeftMargin();
    bounds.x += margin;
    bounds.width -= margin;
    // Pads the target by a fifth of the visible area on each side so that it does not land at the
    // edge.
    int dx = bounds.width / 5;
    int dy = bounds.height / 5;
    startPos.x -= dx;
    endPos.x += dx;
    startPos.y -= dy;
    endPos.y += dy;

    int deltaX = endPos.x - startPos.x;
    int deltaY = endPos.y - startPos.y;
    boolean isChanged = false;
    textWidget.setRedraw(false);
    try {
      int offset;
      // Client height 500 gives a 100 px pad. A caret at y 600 with line height 20 spans 500 to
      // 720, which is shorter than the view, so offset = 610 - 250 = 360 and the top pixel moves
      // down 360, centring the caret. A span taller than the view puts its padded start at the top
      // instead.
      if (deltaY >= bounds.height)
        offset = startPos.y;
      else
        offset = ((startPos.y + endPos.y) / 2) - bounds.height / 2;
      if (offset != 0) {
        // Returning here also skips the horizontal step; the finally block still restores redraw.
        if (priority != 0 && IntMath.signum(offset) != IntMath.signum(priority))
          return;
        int oldPos = textWidget.getTopPixel();
        setTopPixel(oldPos + offset);
        // Counts as a scroll only if the widget's position actually changed.
        if (textWidget.getTopPixel() != oldPos)
          isChanged = true;
      }
      if (deltaX >= bounds.width)
        offset = startPos.x;
      else
        offset = endPos.x - bounds.width;
      if (offset != 0) {
        int oldPos = textWidget.getHorizontalPixel();
        textWidget.setHorizontalPixel(oldPos + offset);
        if (textWidget.getHorizontalPixel() != oldPos)
          isChanged = true;
      }
      if (isChanged)
        onScrolled();
    } finally {
      // Redraw stays off during both scroll steps, so the widget repaints once.
      textWidget.setRedraw(true);
    }
  }

  /**
   * Overridable so that subclasses can route vertical scrolling elsewhere.
   */
  protected void setTopPixel(int pixel) {
    textWidget.setTopPixel(pixel);
  }

  /**
   * Called after revealRange changed either scroll position; does nothing here.
   */
  protected void onScrolled() {
  }

  private void revealSelection(int start, int end) {
    revealRange(start, end, 0);
  }
}
