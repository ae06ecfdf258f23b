/*
 * Paints extra decorations over a SpacedStyledText and supplies its per-line style runs. install
 * wires one renderer to an editor: a Paint listener calls paintLine and a line-style listener
 * calls styleLine. paintLine walks the lines exposed by the paint event, drawing range bars, caret
 * marks, top and bottom highlight lines, text runs through CaretDrawer, wrap markers and
 * line-ending symbols, with colours taken from the TextStyleProvider. styleLine turns
 * per-character colours into the start and length run arrays the widget expects.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StyledTextRenderer {

  /**
   * The symbol strings are read once when the class initialises; only the draw-EOF flag is read
   * again on each paint, in paintSegments.
   */
  private static final BooleanProperty drawEofProp = new DrawEofProp();
  private static final String lfSymbol = new LfSymbolProp().getValue();
  private static final String crSymbol = new CrSymbolProp().getValue();
  static final String tabSymbol = new TabSymbolProp().getValue();
  static final String spaceSymbol = new SpaceSymbolProp().getValue();

  public static void install(@NotNull LineTextEditor editor, @NotNull StyleColorResolver resolver) {
    final RowStyler rowStyler = editor.getTheme();
    // The adapter is built from the editor's theme and passes the editor back into each RowStyler
    // call.
    final ColorProviderAdapter colorProviderAdapter = new ColorProviderAdapter(rowStyler, editor);
    final StyledTextRenderer styledTextRenderer = new StyledTextRenderer(editor.getTextWidget(), colorProviderAdapter, resolver);
    editor.getTextWidget().addListener(SWT.Paint, event -> {
      if (editor.isFocused()) return;
      styledTextRenderer.paintLine(event, editor.getLineSpacing());
    });
    editor.getTextWidget().addLineStyleListener(event -> styledTextRenderer.styleLine(event, editor.getHighlighter()));
  }

  private final SpacedStyledText textView;
  private final TextStyleProvider colors;
  private final StyleColorResolver options;

  public StyledTextRenderer(@NotNull SpacedStyledText textView, @NotNull TextStyleProvider colors, @NotNull StyleColorResolver options) {
    this.textView = textView;
    this.colors = colors;
    this.options = options;
  }

  /**
   * @param type 0 - not paint, 1 - paint full, 2 - paint selection
   */
  public void paintLine(Event e, int type) {
    // A disposed font cannot be measured, so the whole paint is skipped.
    Font font = textView.getFont();
    if (font.isDisposed()) return;
    GC gc = e.gc;
    gc.setFont(font);
    // The average character width serves as a pixel tolerance when deciding whether a range
    // touches the left or right edge for a wrap marker.
    int tabWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();

    Point selection = textView.getSelection();
    int selectionFrom = selection.x;
    int selectionTo = selection.y;
    // Only lines from the top to the bottom of the damaged area are visited, both ends inclusive.
    int fromLine = textView.getLineIndex(e.y);
    int toLine = textView.getLineIndex(e.y + e.height);
    Rectangle bounds = textView.getClientArea();
    int leftEdge = bounds.x + textView.getLeftMargin();
    int rightEdge = bounds.x + bounds.width;
    for (int line = fromLine; line <= toLine; line++) {
      int lineOffset = textView.getOffsetAtLine(line);
      int lineY = textView.getLinePixel(line);
      Point offsetLocation = getOffsetLocation(lineOffset);
      // Any offset that cannot be located ends the whole paint, not just this line.
      if (offsetLocation == null) return;
      String lineText = textView.getLine(line);
      Point lineEndLocation = getOffsetLocation(lineOffset + lineText.length());
      if (lineEndLocation == null) return;
      // Clamping both probe x values to the line end keeps lineFrom and lineTo inside this line's
      // text; they bound the offsets visible between the left margin and the right edge of the
      // client area.
      int lineFrom = textView.getOffsetAtPoint(new Point(Math.min(leftEdge, lineEndLocation.x), offsetLocation.y));
      int lineTo = textView.getOffsetAtPoint(new Point(Math.min(rightEdge, lineEndLocation.x), offsetLocation.y));
      if (lineFrom < 0 || lineTo < 0) return;
      // The minus one makes lineY + lineHeight the last pixel row of the line including its
      // spacing; the bottom highlight line is drawn on that row.
      int lineHeight = textView.getLineHeight(line) + textView.lineSpacingAt(line) - 1;
      gc.setForeground(textView.getForeground());

      HighlightStyle startWrapRange = null;
      HighlightStyle endWrapRange = null;
      Color backgroundColor = textView.getLineBackground(line);
      if (backgroundColor == null) backgroundColor = colors.getSelectionColor(textView.getEditable());
      boolean isSelectionHighlightsAvailable = false;
      List<HighlightStyle> ranges = colors.getLinesAt(line);
      for (HighlightStyle range : ranges) {
        int rangeOffset = lineOffset + range.startOffset;
        Point rangeStart = getOffsetLocation(rangeOffset);
        Point rangeEnd = getOffsetLocation(lineOffset + range.endOffset);
        if (rangeStart == null) return;
        // A zero-length range at offset r draws a caret mark unless selectionFrom < r <=
        // selectionTo; with selection 10 to 20, r = 10 still draws while r = 15 does not.
        boolean isDrawCaret = !(rangeOffset > selectionFrom && selectionTo >= rangeOffset);
        if (range.startOffset == range.endOffset && isDrawCaret) {
          gc.setBackground(range.foreground);
          gc.fillRectangle(rangeStart.x - 1, rangeStart.y, 2, lineHeight);
        }
        if (rangeEnd != null) {
          // A start wrap range begins left of the margin and ends within one character width of
          // it; the last such range wins, while on the right edge only the first is kept.
          if (rangeStart.x < leftEdge && rangeEnd.x <= leftEdge + tabWidth) startWrapRange = range;
          if (rangeStart.x >= rightEdge - tabWidth && rangeEnd.x > rightEdge && endWrapRange == null) endWrapRange = range;
        }
        // Ranges whose end is not on a lower row than their start stop here; the rest either
        // switch the line background (bold) or get a two-pixel bar at their start.
        if (rangeEnd != null && rangeStart.y >= rangeEnd.y) continue;
        if (range.bold) {
          isSelectionHighlightsAvailable = true;
          backgroundColor = range.foreground;
        } else {
          gc.setBackground(range.foreground);
          gc.fillRectangle(rangeStart.x - 1, rangeStart.y, 2, lineHeight);
        }
      }
      gc.setBackground(backgroundColor);

      // Setting alpha can switch the GC into advanced mode, so both the alpha and the advanced
      // flag are saved and restored around the half-transparent highlight lines.
      boolean advanced = gc.getAdvanced();
      int alpha = gc.getAlpha();
      gc.setAlpha(128);
      // The focused line is the one holding the caret; it selects the provider's focused colours.
      boolean isFocused = line == textView.getLineAtOffset(textView.getCaretOffset());
      Color lineHighlight = colors.getHighlightColor(line, isFocused);
      if (lineHighlight != null) {
        gc.setForeground(lineHighlight);
        gc.drawLine(leftEdge, lineY, rightEdge, lineY);
      }
      Color backgroundHighlight = colors.getBackgroundColor(line, isFocused);
      int bottomY = lineY + lineHeight;
      if (backgroundHighlight != null) {
        gc.setForeground(backgroundHighlight);
        gc.drawLine(leftEdge, bottomY, rightEdge, bottomY);
      }
      gc.setAlpha(alpha);
      gc.setAdvanced(advanced);

      paintSegments(type, lineText, line, lineOffset, lineY, isSelectionHighlightsAvailable, ranges, gc, lineFrom, lineTo, selectionFrom, selectionTo);

      // Wrap markers are drawn after the text so they sit on top of it.
      if (startWrapRange != null)
        drawWrapMarker(gc, leftEdge, rightEdge, lineY, lineHeight, startWrapRange.background, true, e.display);
      if (endWrapRange != null)
        drawWrapMarker(gc, leftEdge, rightEdge, lineY, lineHeight, endWrapRange.background, false, e.display);
    }
  }

  /**
   * Builds one StyleRange per character, then collapses runs of the same instance into e.ranges as
   * absolute start and length pairs, with matching e.styles. A theme colour for the line takes
   * precedence over the highlighter; highlight ranges then add their foreground as background on
   * top. Example: characters styled A, A, B, none at line offset 100 give ranges {100, 2, 102, 1}
   * and styles {A, B}.
   */
  public void styleLine(LineStyleEvent e, @Nullable LineColorizer highlighter) {
    int line = textView.getLineAtOffset(e.lineOffset);
    Assertions.assertTrue(e.lineOffset == textView.getOffsetAtLine(line));
    int len = e.lineText.length();
    StyleRange[] colors = new StyleRange[len];
    Color themeColor = this.colors.getStyleColor(line);
    if (themeColor != null) {
      // Filling with one shared instance makes the whole line a single run.
      Arrays.fill(colors, new StyleRange(-1, -1, themeColor, null));
    } else if (highlighter != null) {
      Color[] highlightColors = highlighter.getColors(line, colors.length, options);
      if (highlightColors != null) {
        for (int i = 0; i < colors.length; i++) {
          Color color = highlightColors[i];
          setRange(colors, i, color, null);
        }
      }
    }
    for (HighlightStyle range : (List<HighlightStyle>) this.colors.getLinesAt(line)) {
      // Range ends are clamped to the line length, so positions past the end are ignored.
      for (int i = range.startOffset; i < Math.min(range.endOffset, len); i++) {
        StyleRange prev = colors[i];
        // The colour already assigned is kept as foreground and the range colour becomes the
        // background; where nothing was set, the foreground is null.
        setRange(colors, i, prev != null ? prev.foreground : null, range.foreground);
      }
    }
    // Runs are counted by identity, which works because setRange reuses the previous instance for
    // neighbours with equal colours.
    int count = 0;
    StyleRange prev = null;
    for (StyleRange color : colors) {
      if (color != null) {
        if (color != prev) {
          count++;
          prev = color;
        }
      }
    }
    e.ranges = new int[count * 2];
    e.styles = new StyleRange[count];
    StyleRange next = null;
    int nextRange = 0;
    // The loop runs one step past the end with a null sentinel so the last open run also gets its
    // length.
    for (int i = 0; i <= colors.length; i++) {
      StyleRange color = i == colors.length ? null : colors[i];
      if (color != next) {
        if (next != null) {
          // The length is the run's end minus its start: a run opened at offset 100 and closed at
          // i = 2 gets 100 + 2 - 1 - 100 + 1 = 2.
          e.ranges[nextRange * 2 - 1] = e.lineOffset + i - 1 - e.ranges[nextRange * 2 - 2] + 1;
          next = null;
        }
        if (color != null) {
          e.ranges[nextRange * 2] = e.lineOffset + i;
          e.styles[nextRange] = color;
          nextRange++;
          next = color;
        }
      }
    }
  }

  /**
   * Returns the location of the given offset.
   *
   * @param  offset  character offset from the start of the document
   * @return         the location, or {@code null} if the offset is outside the text
   */
  @Nullable
  private Point getOffsetLocation(int offset) {
    // The end of the text itself, an offset equal to the character count, is still accepted.
    if (offset < 0 || offset > textView.getCharCount())
      return null;
    return textView.getLocationAtOffset(offset);
  }

  /**
   * Draws a wrap marker box on the specified edge.
   *
   * @param gc    graphics context for drawing
   * @param isLeft whether to draw on the left edge, or on the right if otherwise
   * @param color the color to use for drawing the marker
   */
  private void drawWrapMarker(GC gc, int leftEdge, int rightEdge, int y, int height, Color color, boolean isLeft, Display display) {
    gc.setBackground(color);
    gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
    // The box is one average character wide and one line high; on the right it ends one pixel
    // inside the edge so its outline stays visible.
    int width = (int) gc.getFontMetrics().getAverageCharacterWidth();
    int markerX = isLeft ? leftEdge : rightEdge - width - 1;
    gc.fillRectangle(markerX, y, width, height);
    gc.drawRectangle(markerX, y, width, height);
    // The triangle spans 30% of the box each way, truncated: a box of 8 by 20 gives arrowWidth 2
    // and arrowHeight 6.
    int arrowWidth = (int) (width * 0.3), arrowHeight = (int) (height * 0.3);
    int centerX = isLeft ? leftEdge + width / 2 : rightEdge - width / 2, centerY = y + height / 2;
    int x1 = centerX + (isLeft ? -arrowWidth : arrowWidth),
      x2 = centerX + (isLeft ?  arrowWidth : -arrowWidth),
      y1 = centerY - arrowHeight, y2 = centerY + arrowHeight;
    gc.setBackground(textView.getForeground());
    // The tip sits at x1 on the outer side, so the arrow points left at the left edge and right at
    // the right edge.
    gc.fillPolygon(new int[] {x2, y1, x1, centerY, x2, y2});
  }

  private void paintSegments(int type, String lineText, int line, int lineOffset, int lineY, boolean isSelectionHighlightsAvailable, List<HighlightStyle> ranges,
    GC gc, int lineFrom, int lineTo, int selectionFrom, int selectionTo) {
    // Type 0 draws neither text nor a line-ending symbol.
    if (type == 0) {
      return;
    }
    boolean selection = type == 2;
    List<IntRange> selectionSegments;
    if (selection) {
      IntRange selectionRange = new IntRange(selectionFrom - lineOffset, selectionTo - lineOffset);
      // When the provider reports visible, highlight ranges are merged with the selection range;
      // toRanges drops zero-length ranges first.
      if (colors.isVisible()) {
        selectionSegments = IntRange.mergeRange(toRanges(ranges), selectionRange);
      } else {
        selectionSegments = List.of(selectionRange);
      }
    } else {
      // Outside selection mode, one open-ended segment covers the whole line.
      selectionSegments = List.of(new IntRange(0, Integer.MAX_VALUE));
    }
    // The line-ending string comes from the provider's getTooltip and is used only while the
    // draw-EOF property is on.
    paintText(lineOffset, lineText, drawEofProp.getValueSynchronized() ? colors.getTooltip(textView, line, isSelectionHighlightsAvailable) : null, lineY, selection,
      selectionSegments, gc, lineFrom, lineTo);
  }

  @NotNull
  private List<IntRange> toRanges(List<HighlightStyle> ranges) {
    List<IntRange> result = new ArrayList<>(ranges.size());
    for (HighlightStyle range : ranges) {
      if (range.startOffset < range.endOffset) result.add(new IntRange(range.startOffset, range.endOffset));
    }
    return result;
  }

  private void paintText(int offset, String txt, @Nullable String str, int lineY, boolean selection, List<IntRange> selectionSegments, GC gc, int lineFrom, int lineTo) {
    CaretDrawer caretDrawer = new CaretDrawer(gc, textView, lineFrom, lineTo);
    if (selection) {
      gc.setForeground(colors.getDefaultBackground());
      // In selection mode trailing tabs are handled first in the default-background colour, and
      // the offset returned bounds the runs drawn afterwards in the default foreground.
      int selectionTo = caretDrawer.expandTrailingTabs(offset, txt);
      if (selectionSegments.size() > 0) {
        gc.setForeground(colors.getDefaultForeground());
        caretDrawer.writeRuns(selectionSegments.iterator(), offset, selectionTo, txt);
      }
    } else {
      gc.setForeground(colors.getDefaultForeground());
      caretDrawer.writeRuns(selectionSegments.iterator(), offset, txt.length(), txt);
    }

    if (str != null) {
      gc.setForeground(colors.getDefaultForeground());
      // The symbol is drawn at the x position just past the line's text.
      drawLineEnding(gc, str, textView.getLocationAtOffset(offset + txt.length()).x, lineY);
    }
  }

  private static void setRange(StyleRange[] colors, int i, @Nullable Color foreground, @Nullable Color background) {
    // The first character always gets a fresh instance.
    if (i == 0) colors[i] = new StyleRange(-1, -1, foreground, background);
    else {
      StyleRange prev = colors[i - 1];
      // Colours are compared by reference, so only the very same Color objects let a character
      // share the previous instance.
      if (prev != null && prev.foreground == foreground && prev.background == background) colors[i] = prev;
      else colors[i] = new StyleRange(-1, -1, foreground, background);
    }
  }

  private static void drawLineEnding(GC gc, String str, int x, int y) {
    String text;
    // Only LF, CRLF and CR produce a symbol, CRLF drawing the CR symbol followed by the LF symbol;
    // any other string draws nothing.
    if (str.equals("\n")) {
      text = lfSymbol;
    } else if (str.equals("\r\n")) {
      text = crSymbol + lfSymbol;
    } else if (str.equals("\r")) {
      text = crSymbol;
    } else {
      return;
    }
    // With the transparency flag false, drawString fills behind the text with the GC's current
    // background colour.
    gc.drawString(text, x, y, false);
  }
}
