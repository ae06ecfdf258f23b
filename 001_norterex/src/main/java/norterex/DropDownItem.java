package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A toolbar button that opens a menu: the given menu, or, without one, the menu of the toolbar's
 * items hidden for lack of space. It shows an icon or a symbol text.
 */
final class DropDownItem extends ToolbarItem {
    final Toolbar toolbar;
    @Nullable private final Image image;
    @Nullable private final String symbolText;
    @NotNull private final String text;
    @Nullable private final MenuFiller menu;

    DropDownItem(@NotNull Toolbar toolbar, @Nullable Image image, @Nullable String symbolText, @NotNull String text, @Nullable MenuFiller menu) {
        this.toolbar = toolbar;
        this.image = image;
        this.symbolText = symbolText;
        this.text = text;
        this.menu = menu;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * A button for the hidden items only shows when items are hidden.
     */
    boolean isHidden() {
        return image == null && menu == null;
    }

    @Override
    protected void measure(@NotNull GC gc, int dpi) {
        // The scaled padding goes on both sides, e.g. padding 3 at dpi 2 with a 16-pixel icon
        // gives 28.
        int padding = toolbar.getItemPadding() * dpi;
        Point size = getContentSize(gc);
        preferredWidth = size.x + 2 * padding;
        preferredHeight = size.y + 2 * padding;
    }

    @Override
    protected void paint(@NotNull GC gc, boolean hovered, boolean pressed, int dpi, Color disabledColor, Color selectionBg, Color selectionBorder) {
        if (hovered) {
            gc.setBackground(selectionBg);
            // Width and height minus 1 keep the border's right and bottom edges inside the item.
            gc.fillRectangle(left, top, width - 1, height - 1);
            gc.setForeground(selectionBorder);
            gc.drawRectangle(left, top, width - 1, height - 1);
        }

        // A pressed button shifts its content one pixel right and down.
        int shift = pressed ? 1 : 0;
        Point size = getContentSize(gc);
        // Centred, e.g. width 28 and content 16 give x = left + 6 before the shift.
        int x = left + (width - size.x) / 2 + shift;
        int y = top + (height - size.y) / 2 + shift;
        if (image != null) {
            gc.drawImage(image, x, y);
        } else if (symbolText != null) {
            gc.drawText(symbolText, x, y, true);
        }
    }

    @Override
    protected boolean isClickable(boolean requireEnabled) {
        // Always clickable, whatever requireEnabled says.
        return true;
    }

    /**
     * Opens the menu below the button, for a short click as well as when the button is held.
     */
    @Override
    protected boolean handleClick(int x, int y, boolean longPress) {
        // Without a menu, the menu is filled at click time from the toolbar through
        // dispatchToVisibleItems.
        MenuFiller filler = menu != null ? menu : builder -> toolbar.dispatchToVisibleItems(builder);
        // The menu opens at the button's bottom-left corner.
        toolbar.showMenu(filler, left, top + height);
        return true;
    }

    @NotNull
    @Override
    protected String getTooltip() {
        return text;
    }

    @Override
    protected boolean hasPopup() {
        return menu != null;
    }

    @Override
    protected void apply(MenuBuilder builder) {
        if (menu == null) {
            return;
        }
        // endSubmenu closes the submenu so later items go to the parent menu.
        MenuBuilder submenu = builder.addSubmenu(text);
        menu.fillMenu(submenu);
        builder.endSubmenu(submenu);
    }

    @NotNull
    private Point getContentSize(@NotNull GC gc) {
        if (image != null) {
            Rectangle bounds = image.getBounds();
            return new Point(bounds.width, bounds.height);
        }
        // With neither image nor symbol text the content is zero-size, so only the padding
        // remains.
        return symbolText != null ? gc.textExtent(symbolText) : new Point(0, 0);
    }
}
