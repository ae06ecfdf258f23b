/*
 * Base for every toolbar item. measure fills preferredWidth and preferredHeight, the toolbar
 * assigns bounds through setBounds, and paint draws inside those bounds. The default hooks leave
 * an item inert: not clickable, with no popup and no click handling.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ToolbarItem {
    protected int preferredWidth;
    protected int preferredHeight;
    protected int left;
    protected int top;
    /**
     * A width of zero marks a collapsed item, which the toolbar skips or replaces when painting.
     */
    protected int width;
    protected int height;

    protected abstract void measure(@NotNull GC gc, int dpi);

    protected abstract void paint(@NotNull GC gc, boolean hovered, boolean pressed, int dpi, Color disabledColor, Color selectionBg, Color selectionBorder);

    protected ToolbarItem() {
    }

    protected int getPreferredWidth() {
        return this.preferredWidth;
    }

    protected int getPreferredHeight() {
        return this.preferredHeight;
    }

    protected void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    protected boolean isStretchable() {
        return false;
    }

    protected boolean containsPoint(int x, int y) {
        return RangeUtils.isInRange((long) this.left, (long) x, (long) (this.left + this.width)) && RangeUtils.isInRange((long) this.top, (long) y, (long) (this.top + this.height));
    }

    protected boolean isClickable(boolean requireEnabled) {
        return false;
    }

    /**
     * Returns true when the click was handled; the long-press task passes longPress true and ends
     * the press when this returns true.
     */
    protected boolean handleClick(int x, int y, boolean longPress) {
        return false;
    }

    @Nullable
    protected String getTooltip() {
        return null;
    }

    protected void dispose() {
    }

    protected boolean onHover(int x, int y) {
        return false;
    }

    /**
     * Items with a popup decide where the toolbar places its overflow drop-down.
     */
    protected boolean hasPopup() {
        return false;
    }

    protected void apply(MenuBuilder builder) {
    }
}
