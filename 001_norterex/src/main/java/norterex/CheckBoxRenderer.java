/*
 * Draws a boolean column as a painted check box and flips the value when the box is clicked.
 * onEraseItem paints the box from isChecked and isEnabled and records the item index and font
 * height. The click listener reuses those two values to rebuild the box's hit area, so a click is
 * tested against the geometry of the last painted cell. addFilter attaches that listener to one
 * ControlState and removeFilter detaches it. The static helpers blend the control's colors into a
 * rounded box, with a chevron for true or a filled square for mixed; onEraseItem restores the GC
 * afterwards.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for check box cell renderer.
 */
public abstract class CheckBoxRenderer implements TableModel {
    // toggles the check box when a single left click hits it
    private final Listener clickListener = event -> {
        // Only a single press of button 1 is handled; double clicks and other buttons are ignored.
        if(event.button != 1 || event.count != 1) return;
        // itemIndex comes from the most recent onEraseItem; a null pair means the point hit no
        // cell there, otherwise first is the row subject and second its cell bounds.
        Pair pair = this.view.getCellAt(new Point(event.x, event.y), this.itemIndex);
        if(pair == null) return;
        Object subject = pair.first;
        Rectangle bounds = (Rectangle)pair.second;
        Point point = new Point(event.x - bounds.x, event.y - bounds.y);
        // Same 80% ratio as getBoxSize, using the font height recorded at paint time; e.g. height
        // 15 gives 12, and before any paint cellHeight is 0, giving a zero-sized box.
        int boxSize = (int)(0.8f * this.cellHeight);
        // Centers the box in the cell and clamps to 0 for cells shorter than the box; e.g. cell
        // height 20 and box 12 give offset 4.
        int topOffset = Math.max(0, (bounds.height - boxSize) / 2);
        // The 5-pixel left margin matches the event.x + 5 used when painting; with the numbers
        // above, hits need x in 5..17 and y in 4..16, both ends inclusive.
        if(point.x < 0 + 5 || point.y < topOffset) return;
        if(point.x > 0 + 5 + boxSize || point.y > topOffset + boxSize) return;
        if(!isEnabled(subject)) return;

        // After toggling, only this cell is repainted, and then the view's data listeners are
        // notified of the change.
        setChecked(subject, !isChecked(subject));
        Control control = (Control)event.widget;
        control.redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
        this.view.runDataListeners();
    };

    /**
     * Set by addFilter and cleared by removeFilter; the click listener dereferences it, so it must
     * be attached while clicks can arrive.
     */
    private ControlState view;
    /**
     * Both fields are written by onEraseItem and read only by the click listener.
     */
    private int itemIndex;
    private int cellHeight;

    protected abstract boolean isChecked(Object subject);

    protected abstract void setChecked(Object subject, boolean checked);

    /**
     * Box side is 80% of the font height, the ratio also used by paintBackground, fillSquare and
     * the click hit test.
     */
    public static int getBoxSize(@NotNull GC gc) {
        return (int)(0.8f * gc.getFontMetrics().getHeight());
    }

    public static void paintBox(@NotNull GC gc, int xpos, int ypos, int scale, @NotNull TriState state, boolean enabled,
            Control control, @Nullable Color accent) {
        paintState(gc, xpos, ypos, scale, state, enabled, control.getBackground(), control.getForeground(), accent);
    }

    /**
     * Undefined paints nothing; false paints only the empty box. Without an accent the mark uses
     * the foreground when enabled, or a color halfway between background and foreground when
     * disabled.
     */
    public static void paintState(@NotNull GC gc, int xpos, int ypos, int scale, @NotNull TriState state, boolean enabled,
            Color background, Color foreground, @Nullable Color accent) {
        if(state.isUndefined()) return;

        paintBackground(gc, xpos, ypos, scale, background, foreground, accent);
        if(state.isMixed() || state.isTrue()) {
            if(accent == null) {
                if(enabled) {
                    accent = foreground;
                } else {
                    accent = new Color(DisplayManager.blendColors(background, foreground, 0.5));
                }
            }

            if(state.isTrue()) {
                drawChevron(gc, xpos, ypos, scale, accent);
            } else {
                fillSquare(gc, xpos, ypos, scale, accent);
            }
        }
    }

    protected CheckBoxRenderer() {}

    @Override
    @NotNull
    public final String getText(@NotNull Object subject) {
        // The text is "true" or "false", following the check state.
        return String.valueOf(isChecked(subject));
    }

    @Override
    public void fillCell(@NotNull Object subject, int rowIndex, @NotNull StyledTextSink sink) {}

    @Override
    public final void addFilter(@NotNull ControlState view) {
        // Only one view may be attached; a second addFilter without removeFilter fails this check.
        Assertions.check(this.view == null);
        this.view = view;

        view.getControl().addListener(SWT.MouseDown, clickListener);
    }

    @Override
    public final void removeFilter(@NotNull ControlState view) {
        Assertions.check(this.view == view);

        view.getControl().removeListener(SWT.MouseDown, clickListener);
        this.view = null;
    }

    @Override
    public final void updateItem(@NotNull TableItem item, int columnIndex, @NotNull Object subject) {}

    @Override
    public final void onMeasureItem(@NotNull Event event, @NotNull Object subject) {
        // 5 pixels on each side of the box; e.g. font height 15 gives 5 + 12 + 5 = 22.
        event.width = 5 + getBoxSize(event.gc) + 5;
    }

    @Override
    public final void onEraseItem(@NotNull Event event, @NotNull Object subject) {
        itemIndex = event.index;
        GC gc = event.gc;
        // paintBackground and the mark helpers change the GC's colors, so antialias, background
        // and foreground are saved here and restored in finally even if painting throws.
        int antialias = WidgetUtils.enableAntialias(gc);
        Color oldBackground = gc.getBackground();
        Color oldForeground = gc.getForeground();
        try {
            TriState state = TriState.of(isChecked(subject));
            // The row height is passed as scale so the box and mark are centered vertically; a
            // null accent selects the fallback colors.
            paintBox(gc, event.x + 5, event.y, event.height, state, isEnabled(subject), (Control) event.widget, null);
        } finally {
            gc.setBackground(oldBackground);
            gc.setForeground(oldForeground);
            WidgetUtils.setAntialiasSafe(gc, antialias);
        }
        cellHeight = gc.getFontMetrics().getHeight();
    }

    @Override
    public final String getKey() {
        return "";
    }

    public final boolean isSortable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public RowComparator getComparator() {
        return null;
    }

    /**
     * Default is enabled; a disabled subject ignores clicks and is painted with the blended mark
     * color.
     */
    protected boolean isEnabled(Object subject) {
        return true;
    }

    public SelectionActions createHandler(@NotNull ControlState view) {
        return new ViewSelectionBehavior(this, view);
    }

    /**
     * A 2-pixel round-capped three-point polyline sized from 60% of the font height and centered
     * in scale; e.g. font 15 gives vertScale 9 and inset 1, points (x+2,y+5), (x+4,y+7), (x+8,y+1)
     * after offsets.
     */
    private static void drawChevron(@NotNull GC gc, int xpos, int ypos, int scale, Color color) {
        Color oldForeground = gc.getForeground();
        gc.setForeground(color);
        gc.setLineWidth(2);
        gc.setLineCap(SWT.CAP_ROUND);
        gc.setLineJoin(SWT.JOIN_MITER);

        int fontHeight = gc.getFontMetrics().getHeight();
        float insetF = fontHeight * 0.19999999f / 2;
        float vertScaleF = 0.6f;
        int vertScale = (int)(fontHeight * vertScaleF);
        xpos += Math.max(0, (int)insetF);
        ypos += Math.max(0, (scale - vertScale) / 2);
        gc.drawPolyline(new int[] {
                xpos + 2, ypos + (int)(vertScale * 0.60),
                xpos + (int)(vertScale * 0.45), ypos + vertScale - 2,
                xpos + vertScale - 1, ypos + (int)(vertScale * 0.20)
        });

        gc.setForeground(oldForeground);
    }

    /**
     * The square is the box shrunk by a quarter font height on each side; e.g. font 15 gives box
     * 12, inset 3, a 6-pixel square at xpos+3.
     */
    private static void fillSquare(@NotNull GC gc, int xpos, int ypos, int scale, Color color) {
        Color oldBackground = gc.getBackground();
        gc.setBackground(color);

        int fontHeight = gc.getFontMetrics().getHeight();
        float boxSizeF = fontHeight * 0.8f;
        float insetF = fontHeight * 0.5f / 2;
        int boxSize = (int)boxSizeF;
        int inset = (int)insetF;

        int shrink = boxSize - 2 * inset;
        gc.fillRectangle(xpos + inset, ypos + Math.max(0, (scale - shrink) / 2), shrink, shrink);

        gc.setBackground(oldBackground);
    }

    /**
     * Fill is a 5% blend toward the foreground, border 25% on macOS and Linux and 35% elsewhere;
     * an accent replaces the fill with a 20% blend toward it.
     */
    private static void paintBackground(@NotNull GC gc, int xpos, int ypos, int scale, Color background,
            Color foreground, @Nullable Color accent) {
        if(Platform2.isMacOs() || Platform2.isLinux()) {
            gc.setBackground(new Color(DisplayManager.blendColors(background, foreground, 0.05)));
            gc.setForeground(new Color(DisplayManager.blendColors(background, foreground, 0.25)));
        } else {
            gc.setBackground(new Color(DisplayManager.blendColors(background, foreground, 0.05)));
            gc.setForeground(new Color(DisplayManager.blendColors(background, foreground, 0.35)));
        }
        if(accent != null){
            gc.setBackground(new Color(DisplayManager.blendColors(background, accent, 0.2)));
        }

        float boxSizeF = gc.getFontMetrics().getHeight() * 0.8f;
        int boxSize = (int)boxSizeF;

        int vertOffset = Math.max(0, (scale - boxSize) / 2);
        gc.fillRoundRectangle(xpos, ypos + vertOffset, boxSize, boxSize, 4, 4);
        // The outline is one pixel smaller than the fill so its right and bottom edges stay inside
        // the filled area.
        gc.drawRoundRectangle(xpos, ypos + vertOffset, boxSize - 1, boxSize - 1, 4, 4);
    }
}
