/*
 * Draws a narrow clickable strip whose label is rotated by 90 degrees, followed by a triangle
 * marker and an optional subclass icon, and runs an Action when clicked. The preferred size comes
 * from computeSize and is computed again whenever the text changes. Paint and mouse events go to
 * one shared listener. The action's property events keep the tooltip and the gray disabled look up
 * to date.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

abstract class VerticalHeaderPanel
{
    private final Control panel;
    private final Color background;
    private String text;
    /**
     * Where the left button went down; it is null when no press is pending or another button was
     * pressed.
     */
    private Point pressPoint;
    private boolean enabled;

    /**
     * Receives the text height and returns the icon size, or null for no icon; both sizing and
     * painting call it, so it should give the same answer for the same input.
     */
    @Nullable
    protected abstract Point measureIcon(int textExtent);

    protected abstract int drawIcon(int x, int y, int w, int h, GC gc);

    public VerticalHeaderPanel(String text, boolean leftAligned, final Action action, Composite parent)
    {
        this.text = text;
        background = parent.getBackground();
        panel = new Composite(parent, SWT.DOUBLE_BUFFERED);
        Sizes.setSizeHint(panel, computeSize());
        final Listener listener = event ->
        {
            switch (event.type) {
                case SWT.MouseDown:
                    pressPoint = pointFromEvent(event);
                    break;
                case SWT.MouseUp:
                    // A release that does not complete a click clears the press, so a stray later
                    // release cannot trigger the action.
                    if (!isClick(event)) {
                        pressPoint = null;
                        return;
                    }
                    action.run();
                    break;
                case SWT.Paint:
                    paint(leftAligned, this.text, event.gc);
                    break;
                case SWT.Resize:
                    panel.redraw();
                    break;
            }
        };
        panel.addListener(SWT.MouseDown, listener);
        panel.addListener(SWT.MouseUp, listener);
        panel.addListener(SWT.Paint, listener);
        panel.addListener(SWT.Resize, listener);
        enabled = action.isEnabled();
        action.addPropertyListener(property ->
        {
            if (property.equals("ToolTip") || property.equals("Keystroke")) {
                panel.setToolTipText(action.getToolTipText());
            }
            if (property.equals("Enabled")) {
                enabled = action.isEnabled();
                panel.redraw();
            }
        });
    }

    public void setText(String text)
    {
        this.text = text;
        Sizes.setSizeHint(panel, computeSize());
        panel.redraw();
    }

    public Control getPanel()
    {
        return panel;
    }

    public boolean isDisposed()
    {
        return panel.isDisposed();
    }

    @Nullable
    private Point pointFromEvent(Event event)
    {
        if (event.button != 1) {
            return null;
        }
        return new Point(event.x, event.y);
    }

    /**
     * A click needs a left-button press and a left-button release at most 9 px apart (Manhattan
     * distance), with the release inside the panel. A press at (5,5) and a release at (10,9) is a
     * distance of 9 and counts as a click; a release at (10,10) does not.
     */
    private boolean isClick(Event event)
    {
        if (pressPoint == null) {
            return false;
        }
        if (event.button != 1) {
            return false;
        }
        if (IntMath.manhattanDistance(pressPoint.x, pressPoint.y, event.x, event.y) > 9) {
            return false;
        }
        final Point size = panel.getSize();
        return RangeUtils.isInRange(0L, event.x, size.x) && RangeUtils.isInRange(0L, event.y, size.y);
    }

    /**
     * Height is 2 px, plus the text width, plus 4 px, plus room equal to the text height for the
     * triangle marker, plus 4 px and the icon height if there is an icon. Text 60x14 with no icon
     * gives 15 x 80.
     */
    private Point computeSize()
    {
        GC gc = new GC(panel);
        gc.setAntialias(SWT.ON);
        gc.setFont(panel.getFont());
        Point textExtent = gc.stringExtent(text);
        gc.dispose();
        final Point iconSize = measureIcon(textExtent.y);
        // the text is drawn rotated, so its height determines the panel width
        return new Point(
                1 + Math.max(textExtent.y, iconSize != null ? iconSize.x : 0),
                2 + textExtent.x + 4 + textExtent.y + (iconSize != null ? 4 + iconSize.y : 0));
    }

    private void paint(boolean leftAligned, String text, GC gc)
    {
        // Painting is skipped once the parent's background color has been disposed.
        if (background.isDisposed()) {
            return;
        }
        Point size = this.panel.getSize();
        final int descent = gc.getFontMetrics().getDescent();
        Point textExtent = gc.stringExtent(text);
        final Point iconSize = measureIcon(textExtent.y);
        int iconHeight = iconSize != null ? 4 + iconSize.y : 0;
        int textHeight = textExtent.y;
        int maxWidth = Math.max(textExtent.y, iconSize != null ? iconSize.x : 0);
        int totalHeight = 4 + textExtent.x + maxWidth + iconHeight;
        // The one-pixel edge line sits on the right for left-aligned panels and on the left
        // otherwise.
        int lineX = leftAligned ? size.x - 1 : 0;
        gc.setBackground(background);
        gc.fillRectangle(lineX, 0, 1, size.y);
        gc.setAntialias(SWT.ON);
        Transform transform = new Transform(gc.getDevice());
        // Left-aligned text is rotated -90 degrees and reads bottom to top; otherwise it is
        // rotated 90 degrees, shifted by the text height, and placed below the icon. The block is
        // centered vertically in both cases.
        if (leftAligned) {
            transform.translate(0, (size.y - totalHeight) / 2 + totalHeight);
            transform.rotate(-90);
        } else {
            transform.translate(textExtent.y, (size.y - totalHeight) / 2 + iconHeight);
            transform.rotate(90);
        }
        gc.setTransform(transform);
        // Disabled actions draw in dark gray, and the same color fills the marker.
        Color textFg = enabled ? gc.getForeground() : panel.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        gc.setForeground(textFg);
        gc.drawString(text, 0, 0, true);
        gc.setBackground(textFg);
        // The triangle is as wide as the text height, starts 4 px after the text, and points from
        // the baseline toward the top edge.
        int markX = textExtent.x + 4 + textHeight / 2;
        gc.fillPolygon(new int[]{
                markX - textHeight / 2, textExtent.y - descent,
                markX + textHeight / 2, textExtent.y - descent,
                markX, 1
        });
        // The transform is reset first, so the icon is drawn without rotation at the top of the
        // centered block.
        gc.setTransform(null);
        if (iconSize != null) {
            drawIcon(0, (size.y - totalHeight) / 2, iconSize.x, iconSize.y, gc);
        }
        transform.dispose();
    }
}
