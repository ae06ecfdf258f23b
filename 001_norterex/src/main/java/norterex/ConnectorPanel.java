/*
 * Paints one filled band per StripeConnection, joining a row range at the panel's left edge to one
 * at its right edge with Bézier curves, and draws click buttons at the ends of the bands.
 * Connections come from setConnections. Left ends are shifted up by scrollX and right ends by
 * scrollY, and any change to these triggers a redraw. Each paint clears and refills hitRegions
 * with a ButtonHit for every button it draws. onButtonClicked logs a hit and forwards its values
 * to every registered ButtonClickListener.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectorPanel extends Composite {
    private static final Logger2 log = Log.getLogger("sc.compare.connector");

    /**
     * Draws an X reaching three line widths from x,y in each direction; lineWidth 2 gives a 12 by
     * 12 pixel cross.
     */
    public static void drawCross(org.eclipse.swt.graphics.GC gc, int x, int y, int lineWidth) {
        int sx = 3 * lineWidth;
        int sy = 3 * lineWidth;
        int x1 = x - sx;
        int x2 = x + sx;
        int y1 = y - sy;
        int y2 = y + sy;
        gc.drawLine(x1, y1, x2, y2);
        gc.drawLine(x1, y2, x2, y1);
    }

    /**
     * Draws two chevrons side by side that point right, or left when flipped. With lineWidth 1,
     * halfTotal is 3, so one spans x-3 to x and the other x to x+3, both from y-3 to y+3.
     */
    public static void drawBracket(
        org.eclipse.swt.graphics.GC gc, int x, int y, boolean flipped, int lineWidth) {
        int halfWidth = 3 * lineWidth;
        int halfHeight = 3 * lineWidth;
        int tickWidth = 3 * lineWidth;
        int halfTotal = (halfWidth + tickWidth) / 2;
        int x1 = x - halfTotal;
        int x2 = x + halfTotal;
        int x1i = x1 + tickWidth;
        int x2i = x2 - tickWidth;
        int y1 = y - halfHeight;
        int y2 = y + halfHeight;
        drawArrow(gc, x1, x2i, y1, y, y2, flipped);
        drawArrow(gc, x1i, x2, y1, y, y2, flipped);
    }

    /**
     * Rebuilt on every paint, so it only describes the buttons as last drawn; it is
     * package-visible.
     */
    final List hitRegions = new ArrayList();
    private final List buttonListeners = new ArrayList();
    private final CompareColorScheme colorScheme;
    private final int lineWidth;
    private Collection connections; // elements must be <code>StripeConnection</code>
    private boolean drawButtons = true;
    private int scrollX;
    private int scrollY;

    public ConnectorPanel(CompareColorScheme colorScheme, Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.colorScheme = colorScheme;
        // The DPI factor scales the stroke width and the size of buttons and glyphs.
        lineWidth = WidgetUtils.getDpiFactorOf(this);

        new ConnectorMouseHandler(this)
            .install(this);
        addListener(
            SWT.Paint,
            event -> {
                // Passes width minus one, so maxX is the last pixel column.
                Point size = getSize();
                paintConnections(size.x - 1, event.gc, connections);
            });
    }

    /**
     * A null or empty collection paints nothing and leaves no buttons. The SWT update call
     * processes the pending paint at once.
     */
    public void setConnections(@Nullable Collection connections) {
        this.connections = connections;
        redraw();
        update();
    }

    public void addButtonListener(ButtonClickListener l) {
        buttonListeners.add(l);
    }

    void setDrawButtons(boolean draw) {
        drawButtons = draw;
    }

    public void setScrollX(int scrollX) {
        // The value shifts only the left ends of connections; an unchanged value skips the redraw.
        if (scrollX == this.scrollX) {
            return;
        }
        this.scrollX = scrollX;
        redraw();
    }

    public void setScrollY(int scrollY) {
        // The value shifts only the right ends of connections; an unchanged value skips the
        // redraw.
        if (scrollY == this.scrollY) {
            return;
        }
        this.scrollY = scrollY;
        redraw();
    }

    private void paintConnections(
        int maxX, @NotNull org.eclipse.swt.graphics.GC gc, @Nullable Collection connections) {
        hitRegions.clear();
        if (connections == null || connections.isEmpty()) {
            return;
        }
        int advanced = WidgetUtils.enableAntialias(gc);
        Rectangle bounds = getClientArea();
        int minY = bounds.y;
        int maxY = bounds.y + bounds.height;

        // These become the largest flag count among left ends and among right ends. That is how
        // many button columns each side needs, and an end with both flags needs two.
        int length1 = 0;
        int length2 = 0;
        for (StripeConnection con : (Collection<StripeConnection>) connections) {
            length1 = Math.max(length1, con.leftEnd.countFlags());
            length2 = Math.max(length2, con.rightEnd.countFlags());
        }

        // For example, lineWidth 1, length1 2, length2 1 and maxX 99 give buttonSize 10, x1 20, x2
        // 89 and xm 54. The curves run between x1 and x2, and straight segments cross the button
        // columns.
        int buttonSize = 10 * lineWidth;
        int x1 = buttonSize * length1;
        int x2 = maxX - buttonSize * length2;
        int xm = (x1 + x2) / 2;
        Path path;
        for (StripeConnection con : (Collection<StripeConnection>) connections) {
            // The band is filled with the right color; the left color is used for the outlines,
            // rules and glyphs.
            gc.setBackground(con.rightColor);
            gc.setLineWidth(1);

            int start1 = con.leftEnd.start - scrollX;
            int end1 = con.leftEnd.end - scrollX;
            // The filled area's lower edge is one past the end row, so a range with equal start
            // and end still covers one pixel row.
            int end1p1 = end1 + 1;
            int start2 = con.rightEnd.start - scrollY;
            int end2 = con.rightEnd.end - scrollY;
            int end2p1 = end2 + 1;

            // The closed outline runs along the top curve, down past the right edge, back along
            // the bottom curve and up the left edge.
            path = new Path(gc.getDevice());
            path.moveTo(0, start1);
            path.lineTo(x1, start1);
            path.cubicTo(xm, start1, xm, start2, x2, start2);
            path.lineTo(maxX + 1, start2);
            path.lineTo(maxX + 1, end2p1);
            path.lineTo(x2, end2p1);
            path.cubicTo(xm, end2p1, xm, end1p1, x1, end1p1);
            path.lineTo(0, end1p1);
            path.close();
            gc.fillPath(path);
            path.dispose();

            // Alpha and the advanced flag are saved so that the half-transparent outlines leave
            // later drawing unaffected.
            boolean prev = gc.getAdvanced();
            int alpha = gc.getAlpha();
            gc.setAlpha(128);
            gc.setForeground(con.leftColor);

            // Only the top and bottom edges are stroked; the band gets no vertical outline.
            path = new Path(gc.getDevice());
            path.moveTo(0, start1);
            path.lineTo(x1, start1);
            path.cubicTo(xm, start1, xm, start2, x2, start2);
            path.lineTo(maxX, start2);
            gc.drawPath(path);
            path.dispose();

            path = new Path(gc.getDevice());
            path.moveTo(0, end1);
            path.lineTo(x1, end1);
            path.cubicTo(xm, end1, xm, end2, x2, end2);
            path.lineTo(maxX, end2);
            gc.drawPath(path);
            path.dispose();

            gc.setAlpha(alpha);
            gc.setLineWidth(lineWidth);
            gc.setAdvanced(prev);

            if (drawButtons) {
                // A side gets buttons only when its range is more than one pixel tall and overlaps
                // the client area vertically.
                boolean showButtonLines = end1 - start1 > 1 && start1 < maxY && end1 >= minY;
                if (showButtonLines) {
                    // extend adds a one-pixel rule beside the buttons when the range both starts
                    // and ends on this side.
                    boolean extend = (con.leftEnd.startsHere && con.leftEnd.endsHere);
                    Rectangle buttonArea =
                        new Rectangle(0, start1, buttonSize, end1 - start1);
                    clampRectangle(buttonArea, minY, maxY);

                    if (con.leftEnd.startsHere) {
                        paintButton(
                            gc, buttonArea, con.leftColor, false, false, extend);
                        hitRegions.add(new ButtonHit(buttonArea, con, true, false));
                    }
                    if (con.leftEnd.endsHere) {
                        // The end button goes to the last left button column; with length1 1 that
                        // is column 0, which the start button also uses.
                        buttonArea.x = buttonSize * (length1 - 1);
                        paintButton(gc, buttonArea, con.leftColor, null, false, extend);
                        hitRegions.add(new ButtonHit(buttonArea, con, true, true));
                    }
                }
                showButtonLines = end2 - start2 > 1 && start2 < maxY && end2 >= minY;
                if (showButtonLines) {
                    boolean extend = (con.rightEnd.startsHere && con.rightEnd.endsHere);
                    Rectangle buttonArea =
                        new Rectangle(maxX - buttonSize, start2, buttonSize, end2 - start2);
                    clampRectangle(buttonArea, minY, maxY);

                    if (con.rightEnd.startsHere) {
                        paintButton(
                            gc,
                            buttonArea,
                            con.leftColor,
                            true,
                            extend,
                            false);
                        hitRegions.add(new ButtonHit(buttonArea, con, false, false));
                    }
                    if (con.rightEnd.endsHere) {
                        // x2 is the left edge of the right-hand button columns, so the end button
                        // sits in the outermost of them.
                        buttonArea.x = x2;
                        paintButton(gc, buttonArea, con.leftColor, null, extend, false);
                        hitRegions.add(new ButtonHit(buttonArea, con, false, true));
                    }
                }
            }
        }
        // Restores the antialias state saved at the start of the paint.
        WidgetUtils.setAntialiasSafe(gc, advanced);
    }

    /**
     * Shrinks a button area that is partly outside the client area so that its glyph stays
     * visible. For example, width 10, y -20 and height 30 with minY 0 give height 10 and y 0. With
     * maxY 100, y 90, height 40 and width 10, the height becomes 10 and y stays 90.
     */
    private void clampRectangle(Rectangle area, int minY, int maxY) {
        int centerY = area.y + area.height / 2;
        int bottom = area.y + area.height;
        if (centerY < minY + area.width / 2) {
            area.height =
                2 * Math.max(0, bottom - area.width - minY) + area.width;
            area.y = bottom - area.height;
        } else if (centerY >= maxY) {
            area.height =
                2 * Math.max(0, maxY - area.width - area.y) + area.width;
        }
    }

    /**
     * A null rightOrLeft draws the cross used for end buttons; otherwise a bracket is drawn,
     * flipped when it is true. The rule goes on the left edge, or one pixel past the right edge,
     * and extendLeft wins when both are set.
     */
    private void paintButton(
        org.eclipse.swt.graphics.GC gc,
        Rectangle b,
        Color lineColor,
        @Nullable Boolean rightOrLeft,
        boolean extendLeft,
        boolean extendRight) {
        if (extendLeft) {
            gc.setBackground(lineColor);
            gc.fillRectangle(b.x, b.y, 1, b.height);
        } else if (extendRight) {
            gc.setBackground(lineColor);
            gc.fillRectangle(b.x + b.width, b.y, 1, b.height);
        }
        gc.setForeground(colorScheme.getTextColor());
        int bx = b.x + b.width / 2;
        int by = b.y + b.height / 2;
        if (rightOrLeft == null) {
            drawCross(gc, bx, by, lineWidth);
        } else {
            drawBracket(gc, bx, by, rightOrLeft, lineWidth);
        }
    }

    /**
     * Listeners are called in the order they were added, with isSelected passed as their left
     * argument.
     */
    void onButtonClicked(ButtonHit button) {
        log.info("clicked [" + button.toString() + "] button");
        for (ButtonClickListener listener : (List<ButtonClickListener>) buttonListeners) {
            listener.buttonClicked(
                button.getLeftValue(), button.getRightValue(), button.isSelected());
        }
    }

    // Private

    private static void drawArrow(
        org.eclipse.swt.graphics.GC gc,
        int x1,
        int x2,
        int y1,
        int mid,
        int y2,
        boolean flipped) {
        // Unflipped, the apex is at x2 and points right; flipped, it is at x1 and points left.
        if (flipped) {
            gc.drawPolyline(new int[]{x2, y1, x1, mid, x2, y2});
        } else {
            gc.drawPolyline(new int[]{x1, y1, x2, mid, x1, y2});
        }
    }
}
