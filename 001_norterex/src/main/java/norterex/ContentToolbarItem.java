/*
 * Base for toolbar items that draw an image, a text label or both, with an optional drop-down
 * symbol. measure sizes the item and stores padding and shortcutX; paint reads those fields again
 * to place the content, so an item must be measured before it is painted. Subclasses supply the
 * image and text and may override enablement, hover, shortcut presence, image drawing and width
 * resolution.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ContentToolbarItem extends ToolbarItem {

	@Nullable
	protected abstract Image getImage();

	/**
	 * Left inset of the content: the scaled item padding plus half of any width that resolveWidth
	 * adds.
	 */
	private int padding;
	protected int imageBottom;
	/**
	 * Offset of the drop-down symbol from the item's left edge; paint shows a symbol only when
	 * this is above zero.
	 */
	protected int shortcutX;
	final Toolbar toolbar;

	protected ContentToolbarItem(Toolbar toolbar2) {
		toolbar = toolbar2;
	}

	/**
	 * Text sits below the image, so heights add and the width is the larger of the two. Example at
	 * dpi 1 with padding 2, a 16x16 image and no text or symbol: width 16, height 16, resolveWidth
	 * keeps 16, and padding makes the size 20x20.
	 */
	@Override
	protected final void measure(@NotNull GC gc, int dpi) {
		if (gc == null) {
			throwNotNullArgument(0);
		}
		int textWidth = 0;
		int textHeight = 0;

		Image image = getImage();
		if (image != null) {
			Rectangle imageBounds = image.getBounds();
			textWidth = imageBounds.width;
			textHeight = imageBounds.height;
		}

		shortcutX = 0;
		String text = getDisplayText();
		if (text != null) {
			Point textExtent = gc.stringExtent(text);
			// Compact mode appends the symbol to the text; shortcutX then marks where the plain
			// text ends.
			if (Toolbar.compactMode && hasShortcut()) {
				shortcutX = textExtent.x;
				textExtent.x = gc.stringExtent(text + " " + Toolbar.popupSymbolText).x;
			}

			textWidth = Math.max(textWidth, textExtent.x);
			textHeight += textExtent.y;
		}

		// Otherwise the symbol gets its own column 4 pixels past the content, plus a gap. A 16
		// pixel image with an 8 pixel symbol at dpi 1 gives shortcutX 20 and width 32.
		if (hasShortcut() && (text == null || !Toolbar.compactMode)) {
			int shortcutWidth = gc.stringExtent(Toolbar.popupSymbolText).x;
			shortcutX = textWidth + 4;
			textWidth += 8 * dpi + shortcutWidth;
		}

		int basePadding = toolbar.getItemPadding() * dpi;
		padding = basePadding;

		// Half of any width added by resolveWidth goes to the left padding, which keeps the
		// content centred. Text 10 wide and 14 high resolves to 14 and adds 2 to the padding.
		int preResolveWidth = textWidth;
		textWidth = resolveWidth(textWidth, textHeight);
		int widthDelta = textWidth - preResolveWidth;
		padding += widthDelta / 2;
		// shortcutX was measured from the start of the content, so it moves by the same left inset
		// the content gets.
		if (shortcutX > 0) {
			shortcutX += ((widthDelta / 2) + basePadding);
		}

		textWidth += basePadding * 2;
		textHeight += basePadding * 2;

		preferredWidth = textWidth;
		preferredHeight = textHeight;
	}

	@Override
    public final void paint(@NotNull GC gc, boolean hovered, boolean pressed, int dpi, Color disabledColor, Color selectionBg, Color selectionBorder) {
        if (gc == null) {
            throwNotNullArgument(1);
        }
        Color oldBackground = gc.getBackground();
        Color oldForeground = gc.getForeground();

        // Debug mode outlines the item in red and marks the padding and symbol positions with
        // green lines.
        if (Toolbar.debugEnabled) {
            gc.setForeground(toolbar.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
            if (padding > 0) {
                Toolbar.drawVerticalLine(gc, left + padding, top, top + height);
            }
            if (shortcutX > 0) {
                Toolbar.drawVerticalLine(gc, left + shortcutX, top, top + height);
            }
            gc.setForeground(toolbar.getDisplay().getSystemColor(SWT.COLOR_RED));
            gc.drawRectangle(left, top, width, height);
        }

        boolean enabled = isEnabled();
        // A disabled item that is not paintable draws nothing beyond the debug outline.
        if (!enabled && !isPaintable()) {
            return;
        }

        Image image = getDisplayImage(enabled);
        String text = getDisplayText();
        // Rebuilds the same text that measure used in compact mode, so drawn and measured widths
        // agree.
        if (text != null && Toolbar.compactMode && shortcutX > 0) {
            text = text + " " + Toolbar.popupSymbolText;
        }
        int radius = 2 * toolbar.getItemPadding() * dpi;
        int oldAntialias = WidgetUtils.enableAntialias(gc);

        try {
            // The fill follows pressed or isHovered(), while the border follows the hovered
            // argument. Antialiasing is restored in finally even if drawing throws.
            if ((pressed || isHovered()) && enabled) {
                gc.setBackground(selectionBg);
                gc.fillRoundRectangle(left, top, width, height, radius, radius);
            }
            if (hovered) {
                gc.setForeground(selectionBorder);
                gc.drawRoundRectangle(left, top, width - 1, height - 1, radius, radius);
            }
        } finally {
            WidgetUtils.setAntialiasSafe(gc, oldAntialias);
        }

        imageBottom = 0;
        int offset = pressed ? dpi : 0;
        int padding2 = toolbar.getItemPadding() * dpi;
        gc.setForeground(enabled ? oldForeground : disabledColor);
        gc.setBackground(oldBackground);

        if (image != null && text != null) {
            int startY = top + padding2;
            Rectangle imageBounds = image.getBounds();
            int textWidth = gc.stringExtent(text).x;
            int maxWidth = Math.max(imageBounds.width, textWidth);
            drawImage(image, left + padding + ((maxWidth - imageBounds.width) / 2) + offset, startY + offset, imageBounds.width, imageBounds.height, left, width, gc);
            startY += imageBounds.height;
            if (Toolbar.compactMode && shortcutX > 0) {
                imageBottom = startY;
            }
            gc.drawString(text, left + padding + ((maxWidth - textWidth) / 2) + offset, startY + offset, true);
        } else {
            if (image != null) {
                Rectangle imageBounds = image.getBounds();
                drawImage(image, left + padding + offset, top + ((height - imageBounds.height) / 2) + offset, imageBounds.width, imageBounds.height, left, width, gc);
            } else if (text != null) {
                Point textExtent = gc.stringExtent(text);
                gc.drawString(text, left + padding + offset, top + ((height - textExtent.y) / 2) + offset, true);
            }
        }

        // Draws the separate symbol column when the symbol was not appended to the text. It is
        // centred between shortcutX and the right edge: width 36 and shortcutX 22 with an 8 pixel
        // symbol start it at left plus 25.
        if ((text == null || !Toolbar.compactMode) && shortcutX > 0) {
            Point shortcutExtent = gc.stringExtent(Toolbar.popupSymbolText);
            int shortcutStartX = left + (((width + shortcutX) - shortcutExtent.x) / 2);
            gc.drawString(Toolbar.popupSymbolText, shortcutStartX + offset, top + ((height - shortcutExtent.y) / 2) + offset, true);
        }

        gc.setBackground(oldBackground);
        gc.setForeground(oldForeground);
    }

	protected boolean isPaintable() {
		return true;
	}

	/**
	 * Hit-testing passes false and accepts any item; hover painting passes true and so skips
	 * disabled items.
	 */
	@Override
	protected final boolean isClickable(boolean requireEnabled) {
		return !requireEnabled || isEnabled();
	}

	@Nullable
	protected String getText() {
		return null;
	}

	protected boolean isEnabled() {
		return true;
	}

	protected boolean isHovered() {
		return false;
	}

	protected boolean hasShortcut() {
		return false;
	}

	protected void drawImage(Image image, int x, int y, int width, int height, int contentX, int contentWidth, GC gc) {
		gc.drawImage(image, x, y);
	}

	/**
	 * By default the item is made at least as wide as it is high.
	 */
	protected int resolveWidth(int measuredWidth, int measuredHeight) {
		return Math.max(measuredWidth, measuredHeight);
	}

	@Nullable
	private Image getDisplayImage(boolean isEnabled) {
		Image image = getImage();
		if (image != null && !isEnabled) {
			image = DisplayManager.getDispatcher().getDisabledImage(image);
		}
		return image;
	}

	/**
	 * Text is shown while the toolbar is measuring, and at all times for items without an image.
	 */
	@Nullable
	private String getDisplayText() {
		if (toolbar.measuring) {
			return getText();
		}

		if (getImage() == null) {
			return getText();
		}

		return null;
	}

	private static void throwNotNullArgument(int index) {
		Object[] args = new Object[1];
		args[0] = "0";

		String message = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
