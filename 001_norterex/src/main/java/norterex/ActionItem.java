package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A toolbar button for one action: its icon, and its text below the icon while the toolbar shows
 * texts, or instead of the icon when the action has none.
 */
final class ActionItem extends ToolbarItem {
    final Toolbar toolbar;
    final Action action;

    ActionItem(@NotNull Toolbar toolbar, @NotNull Action action) {
        this.toolbar = toolbar;
        this.action = action;
        // A menu action (RunnableHost) runs by opening its menu below this button.
        if (action instanceof RunnableHost host) {
            // left, top and height are read when the lambda runs, so the menu opens below the
            // button's current position.
            host.runWhenIdle(() -> toolbar.showMenu(host, left, top + height));
        }
    }

    @Override
    public String toString() {
        return String.valueOf(action.getText());
    }

    @Override
    protected void measure(@NotNull GC gc, int dpi) {
        Image image = action.getImage();
        String text = getText();
        // The padding is scaled by dpi; for example an item padding of 2 at dpi 2 gives 4 pixels.
        int padding = toolbar.getItemPadding() * dpi;
        Point imageSize = image != null ? new Point(image.getBounds().width, image.getBounds().height) : new Point(0, 0);
        Point textSize = text != null ? gc.textExtent(text) : new Point(0, 0);
        // For a 16x16 icon, text of 40x14 and padding 4: width 40+8=48, height 16+14+8, plus 4 for
        // the gap, =42.
        preferredWidth = Math.max(imageSize.x, textSize.x) + 2 * padding;
        preferredHeight = imageSize.y + textSize.y + 2 * padding;
        // Icon and text get a gap between them only when both are shown.
        if (image != null && text != null) {
            preferredHeight += padding;
        }
    }

    @Override
    protected void paint(@NotNull GC gc, boolean hovered, boolean pressed, int dpi, Color disabledColor, Color selectionBg, Color selectionBorder) {
        boolean enabled = action.isEnabled();
        Color foreground = gc.getForeground();
        // Selected toggles look like hovered ones; pressed buttons are drawn one pixel lower.
        if (enabled && (hovered || action.isSelected())) {
            gc.setBackground(selectionBg);
            // Width and height less one keep the border's right and bottom lines inside the item.
            gc.fillRectangle(left, top, width - 1, height - 1);
            gc.setForeground(selectionBorder);
            gc.drawRectangle(left, top, width - 1, height - 1);
            // The text is drawn in the toolbar's colour, not the border's; the next item too.
            gc.setForeground(foreground);
        }

        int shift = pressed ? 1 : 0;
        Image image = action.getImage();
        String text = getText();
        int padding = toolbar.getItemPadding() * dpi;
        int y = top + padding + shift;
        if (image != null) {
            Rectangle bounds = image.getBounds();
            int alpha = gc.getAlpha();
            // Disabled icons are drawn half transparent.
            if (!enabled) {
                // 128 out of 255 is about half opacity; the earlier alpha is restored right after
                // so that later drawing is unaffected.
                gc.setAlpha(128);
            }
            // The icon is centred; for example a 48 wide item and a 16 wide icon put it at
            // left+16.
            gc.drawImage(image, left + (width - bounds.width) / 2 + shift, y);
            gc.setAlpha(alpha);
            // Text starts below the icon and a padding gap, as measure reserved it.
            y += bounds.height + padding;
        }
        if (text != null) {
            Point textSize = gc.textExtent(text);
            if (!enabled) {
                gc.setForeground(disabledColor);
            }
            // The true argument draws the text without a background, so the selection fill stays
            // visible behind it.
            gc.drawText(text, left + (width - textSize.x) / 2 + shift, y, true);
            gc.setForeground(foreground);
        }
    }

    @Override
    protected boolean isClickable(boolean requireEnabled) {
        return !requireEnabled || action.isEnabled();
    }

    @Override
    protected boolean handleClick(int x, int y, boolean longPress) {
        // An action has no drop-down menu, so holding the button does nothing more.
        if (longPress) {
            return false;
        }
        // A toggle is flipped before run, so execute sees the new selected state.
        if (action.isSelectable()) {
            action.setSelected(!action.isSelected());
        }
        action.run();
        // The toolbar's listener is told after the action has run.
        if (toolbar.actionListener != null) {
            toolbar.actionListener.accept(action);
        }
        return true;
    }

    @Nullable
    @Override
    protected String getTooltip() {
        String tooltip = action.getToolTipText();
        return tooltip != null ? tooltip : action.getText();
    }

    @Override
    protected void dispose() {
        // Removing the toolbar's listener keeps the action from holding on to this toolbar.
        action.removePropertyListener(toolbar.propertyListener);
    }

    /**
     * An action hidden for lack of space is offered in the hidden-items menu.
     */
    @Override
    protected boolean hasPopup() {
        return true;
    }

    @Override
    protected void apply(MenuBuilder builder) {
        builder.addIfPresent(action);
    }

    /**
     * The text shows while the toolbar shows texts, and always for an action without icon.
     */
    @Nullable
    private String getText() {
        if (!toolbar.measuring && action.getImage() != null) {
            return null;
        }
        return action.getText();
    }
}
