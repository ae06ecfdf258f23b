/*
 * Paints a thin vertical bar on which each item's row range, scaled from rowCount rows onto the
 * bar's pixel height, becomes a stripe in the colors a StripeColorProvider gives, plus an outline
 * for the selection. setData supplies the rows, items and provider. Each paint rebuilds rowItems,
 * a map from each pixel row to the item that owns it, and mouse moves and clicks look items up in
 * that map. A click notifies every ChangeStripeListener with the nearest item within ten pixels,
 * and the hand cursor shows whenever such an item exists. Between setData and the next paint the
 * map is null, so clicks find nothing.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A control to show item areas as color stripes.
 */
public final class StripeBar extends Composite {
    private final List listeners = new ArrayList();
    private int rowCount;
    private int selectionStart;
    private int selectionEnd;
    @Nullable
    private Iterable items;
    @Nullable
    private StripeColorProvider colorProvider;
    /**
     * Indexed by pixel row; where ranges overlap, the item that comes first in iteration order
     * keeps the pixel.
     */
    @Nullable
    private Object[] rowItems;
    private String tooltip;

    public StripeBar(Composite parent) {
        // SWT.NO_FOCUS keeps the bar from taking keyboard focus when it is clicked.
        super(parent, SWT.NO_FOCUS | SWT.DOUBLE_BUFFERED);
        int dpiFactor = WidgetUtils.getDpiFactorOf(this);
        Sizes.setSizeHint(
            this, new Point(8 * dpiFactor, 8 * dpiFactor));
        Listener l = event -> {
            if (event.type == SWT.Paint) {
                paintStripes(event);
            } else if (event.type == SWT.MouseMove || event.type == SWT.MouseEnter
                    || event.type == SWT.MouseExit) {
                updateCursor(event.y);
            } else if (event.type == SWT.MouseDown) {
                Object item = findNearestItem(event.y);
                if (item == null) {
                    return;
                }
                for (ChangeStripeListener listener : (List<ChangeStripeListener>) listeners) {
                    listener.changeStripeClicked(item);
                }
            }
        };
        addListener(SWT.MouseDown, l);
        addListener(SWT.MouseEnter, l);
        addListener(SWT.MouseExit, l);
        addListener(SWT.MouseMove, l);
        addListener(SWT.Paint, l);
    }

    @Override
    public String toString() {
        return String.valueOf(tooltip);
    }

    public void setData(
        int rowCount, @Nullable Iterable items,
        @Nullable StripeColorProvider colorProvider) {
        this.rowCount = rowCount;
        this.items = items;
        this.colorProvider = colorProvider;
        // The old pixel map belongs to the old items, so it is dropped until the next paint.
        rowItems = null;
        // Clamps the selection to the new last row; with rowCount 0, both values become -1.
        selectionStart = Math.min(selectionStart, rowCount - 1);
        selectionEnd = Math.min(selectionEnd, rowCount - 1);
        redraw();
    }

    public void setSelection(int start, int end) {
        // An unchanged selection skips the redraw.
        if (selectionStart == start && selectionEnd == end) {
            return;
        }
        selectionStart = start;
        selectionEnd = end;
        redraw();
    }

    public void addChangeStripeListener(
        @NotNull ChangeStripeListener changeStripeListener) {
        listeners.add(changeStripeListener);
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    private void updateCursor(int y) {
        Object item = findNearestItem(y);
        setCursor(item != null ? DisplayManager.getSystemCursor(SWT.CURSOR_HAND) : null);
    }

    @Nullable
    private Object findNearestItem(int y) {
        Object item = itemAt(y);
        if (item != null) {
            return item;
        }
        // Searches outward up to ten pixels, trying below before above at each distance, so a thin
        // stripe is still easy to hit.
        for (int i = 1; i <= 10; i++) {
            item = itemAt(y + i);
            if (item != null) {
                return item;
            }
            item = itemAt(y - i);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    private Object itemAt(int y) {
        if (rowItems != null && y >= 0 && y < rowItems.length) {
            return rowItems[y];
        }
        return null;
    }

    private void paintStripes(Event event) {
        if (items != null && colorProvider != null) {
            Point size = getSize();
            int height = size.y - 1;
            // Pixels per row; for example, a height of 199 over 398 rows gives 0.5.
            double factor = ((double)height) / ((double)rowCount);
            rowItems = new Object[height];
            Color[] fillColors = new Color[height];
            Color[] lineColors = new Color[height];
            for (Object item : items) {
                Color fillColor = colorProvider.getFillColor(item);
                Color lineColor = colorProvider.getLineColor(item);
                if (fillColor != null && lineColor != null) {
                    int startIndex = colorProvider.getStartIndex(item);
                    int endIndex = colorProvider.getEndIndex(item);
                    int fillStart;
                    int fillEnd;
                    // A single-row item gets a two-pixel stripe around its scaled row, at least
                    // one pixel down from the top. For example, startIndex 10 at factor 0.5 gives
                    // middle 5 and pixels 4 and 5.
                    if (startIndex == endIndex) {
                        int middle = Math.min(Math.max(1, (int)(startIndex * factor)), height - 1);
                        fillStart = middle - 1;
                        fillEnd = middle + 1;
                    } else {
                        // Otherwise the start rounds down and the end rounds up, so the stripe
                        // covers every pixel the range touches; rows 3 to 7 at factor 0.5 give
                        // pixels 1 to 3.
                        fillStart = (int)Math.floor(startIndex * factor);
                        fillEnd = (int)Math.ceil(endIndex * factor);
                    }
                    fillStart = Math.max(0, fillStart);
                    fillEnd = Math.min(fillEnd, height);
                    for (int i = fillStart; i < fillEnd; i++) {
                        // The first item to claim a pixel keeps it.
                        if (fillColors[i] == null) {
                            rowItems[i] = item;
                            fillColors[i] = fillColor;
                            lineColors[i] = lineColor;
                        }
                    }
                }
            }
            // On Windows, stripes are drawn one pixel lower.
            int borderSize = Platform2.isWindows() ? 1 : 0;
            for (int i = 0; i < height; i++) {
                int i2 = i - borderSize;
                if (i2 >= 0 && i2 < fillColors.length && i2 < lineColors.length) {
                    Color fillColor = fillColors[i2];
                    if (fillColor != null) {
                        event.gc.setForeground(fillColor);
                        // Each filled pixel row gets a fill line and, one pixel below it, a mark
                        // in the line color. When fillColors[i + 1] is set, that mark is a single
                        // point at the right edge; otherwise it is a full line.
                        event.gc.drawLine(1, i, size.x - 3, i);
                        event.gc.setForeground(lineColors[i2]);
                        if (isContinuation(fillColors, i)) {
                            event.gc.drawPoint(size.x - 2, i + 1);
                        } else {
                            event.gc.drawLine(2, i + 1, size.x - 2, i + 1);
                        }
                    }

                }
            }
            paintSelection(factor, size, event.gc, event.display);
            return;
        }
        // Without items or a provider, the state is reset, so clicks find nothing until setData is
        // called again.
        items = null;
        colorProvider = null;
        rowItems = null;
    }

    private void paintSelection(double factor, Point size, org.eclipse.swt.graphics.GC gc, Display display) {
        // Nothing is outlined when start equals end, or when the bar is under 5 pixels tall.
        if (selectionStart == selectionEnd
                || size.y < 5) {
            return;
        }
        int selectionY = (int)(factor * selectionStart);
        int selectionEYE = (int)(factor * (selectionEnd + 1));
        int selectionHeight = selectionEYE - selectionY;
        // A short selection is widened to 5 pixels around its midpoint; for example, Y 10 and EYE
        // 12 give (10 + 12) / 2 - 2 = 9 before clamping.
        if (selectionHeight < 5) {
            int newSelectionY = RangeUtils.clamp(0, (selectionY + selectionEYE) / 2 - 2, size.y - 5);
            selectionY = newSelectionY;
            selectionHeight = 5;
        }
        // Keeps the outline from running past the bottom of the bar.
        selectionY = Math.min(selectionY, size.y - selectionHeight);
        gc.setForeground(
            display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawRectangle(0, selectionY, size.x - 1, selectionHeight);
    }

    private static boolean isContinuation(@NotNull Color[] fillColors, int i) {
        return i < fillColors.length - 1 && fillColors[i + 1] != null;
    }
}
